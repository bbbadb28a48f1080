/*
 * Replays the looked-up word's pronunciation when the play button is touched, using the owning
 * dialog's playAudio.
 */
package app.dictionary;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ReplayTouchListener implements
        View.OnTouchListener {

    final MeaningCallback callback;

    ReplayTouchListener(MeaningCallback owner) {
        this.callback = owner;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v,
            MotionEvent event) {
        // once a tap: the press plays the word
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.callback.owner.playAudio(this.callback.word);
            // The button stays pressed until playback completes. Returning false leaves the touch
            // to normal handling.
            v.setPressed(true);
        }

        return false;
    }
}
