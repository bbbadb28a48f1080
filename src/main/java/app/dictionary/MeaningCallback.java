/*
 * Turns the translation service's JSON reply into dialog content for one word. A reply marked "ok"
 * yields one MeaningView per "tuc" entry that has a phrase or meanings, then one text row per
 * example. An empty "tuc" list retries in lowercase for a mixed-case word, or otherwise shows the
 * not-found text. The loading indicator is hidden at the end of every path except the lowercase
 * retry, where the new request shows its own indicator.
 */
package app.dictionary;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.main.MeaningView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

class MeaningCallback implements
        FutureCallback<JsonObject> {

    final DictionaryDialog owner;
    final String word;

    MeaningCallback(DictionaryDialog owner,
            String word) {
        this.owner = owner;
        this.word = word;
    }

    @Override
    public void onCompleted(Exception e,
            JsonObject result) {

        // A failed request shows a toast. Parsing still runs, but it only proceeds when result is
        // non-null and its "result" field is "ok".
        if (e != null) {
            Toast.makeText(this.owner.activity, R.string.str_connection, Toast.LENGTH_LONG).show();
        }
        try {

            if (result != null
                    && result.get("result")
                            .getAsString()
                            .equals("ok")) {

                JsonArray arr = result.getAsJsonArray(
                        "tuc");
                final int numberOfItemsInArray = arr
                        .size();
                Log.v("meaning",
                        "size" + arr.toString());

                LinearLayout meaningLayout = (LinearLayout) this.owner.dialog
                        .findViewById(R.id.meaning);
                if (numberOfItemsInArray > 0) {
                    for (int i = 0; i < numberOfItemsInArray; i++) {
                        MeaningView meaning = new MeaningView(
                                this.owner.activity);

                        // Entries with neither field are skipped. When "phrase" is present it is
                        // bound together with the entry's "meanings"; otherwise phrase stays null
                        // and only "meanings" is bound.
                        if (arr.get(i).getAsJsonObject().get("phrase") != null
                                || arr.get(i).getAsJsonObject().get("meanings") != null) {
                            JsonObject phrase = null;
                            JsonObject entry = null;

                            if (arr.get(i).getAsJsonObject().get("phrase") != null) {

                                phrase = arr.get(i).getAsJsonObject().get("phrase")
                                        .getAsJsonObject();
                                entry = arr.get(i).getAsJsonObject();
                            } else {
                                entry = arr.get(i).getAsJsonObject();
                            }
                            meaning.bindMeaning(
                                    phrase,
                                    entry.get("meanings"));
                            meaningLayout.addView(meaning);
                        }

                    }
                    // The replay listener holds this callback so it can play the same word. The
                    // play button appears whenever "tuc" had any entries.
                    this.owner.dialog.findViewById(R.id.playAudio)
                            .setOnTouchListener(new ReplayTouchListener(this));
                    this.owner.dialog.findViewById(R.id.playAudio)
                            .setVisibility(View.VISIBLE);
                } else {
                    // If the word has uppercase letters, try it in lowercase
                    if (!word.toLowerCase()
                            .equals(
                                    word)) {
                        // For "Hello", the lowercase "hello" differs, so showWord starts a new
                        // lookup. An all-lowercase word falls through to the not-found text, so
                        // the retry happens at most once.
                        this.owner.showWord(word.toLowerCase());
                        return;
                    }
                    this.owner.dialog.findViewById(R.id.cannotfound)
                            .setVisibility(
                                    View.VISIBLE);
                }

                JsonArray examples = result.getAsJsonArray(
                        "examples");
                final int numberOfExamples = examples
                        .size();

                LinearLayout examplesLayout = (LinearLayout) this.owner.dialog
                        .findViewById(R.id.examples);
                for (int i = 0; i < numberOfExamples; i++) {
                    TextView example = new TextView(
                            this.owner.activity);
                    // Each example reads "first" and "second"; the second is shown in italics on a
                    // new line after an arrow.
                    example.setBackgroundResource(
                            R.drawable.border_bottom);
                    example.setText(
                            Html.fromHtml(
                                    examples.get(i).getAsJsonObject().get("first")
                                            .getAsString()
                                            + "<br> -> <i>"
                                            + examples.get(i).getAsJsonObject().get(
                                                    "second")
                                                    .getAsString()
                                            + "</i>"));
                    examplesLayout.addView(
                            example);
                }
                // With no examples, a placeholder row is added. The tabs are shown only when there
                // are both examples and "tuc" entries.
                if (numberOfExamples == 0) {
                    TextView example = new TextView(
                            this.owner.activity);

                    example.setText(
                            "No example found!");
                    examplesLayout.addView(
                            example);
                } else if (numberOfItemsInArray > 0) {
                    this.owner.dialog.findViewById(R.id.tabWrapper)
                            .setVisibility(
                                    View.VISIBLE);

                }
            }
        } catch (Exception ex) {
        }

        // Exceptions while reading the reply are caught above, so this still runs and the loading
        // indicator is hidden.
        this.owner.dialog.findViewById(R.id.loadingDic)
                .setVisibility(View.GONE);

    }

}
