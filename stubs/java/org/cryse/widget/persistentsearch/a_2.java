// Stand-in for PersistentSearchView's voice recognition delegate (library not served): starts the
// device's speech recognizer for a result; the activity hands the matches to PersistentSearchView.a().
package org.cryse.widget.persistentsearch;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

public class a_2 {
    private final Activity activity;
    private final int requestCode;

    public a_2(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** whether the device has a speech recognizer */
    public boolean d() {
        return !activity.getPackageManager().queryIntentActivities(recognizerIntent(), 0).isEmpty();
    }

    void startListening() {
        activity.startActivityForResult(recognizerIntent(), requestCode);
    }

    private Intent recognizerIntent() {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    }
}
