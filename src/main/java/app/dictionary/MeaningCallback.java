package app.dictionary;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.main.MeaningView;

import d.b.d.a_2;
import d.b.d.e_2;
import d.c.a.c0.f_2;

class MeaningCallback implements
        f_2<e_2> {

    final DictionaryDialog owner;
    final String word;

    MeaningCallback(DictionaryDialog owner,
            String word) {
        this.owner = owner;
        this.word = word;
    }

    @Override
    public void a(Exception e,
            e_2 result) {

        try {

            if (result != null
                    && result.a("result")
                            .e()
                            .equals("ok")) {

                a_2 arr = result.b(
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

                        if (arr.get(i).b().a("phrase") != null
                                || arr.get(i).b().a("meanings") != null) {
                            e_2 phrase = null;
                            e_2 entry = null;

                            if (arr.get(i).b().a("phrase") != null) {

                                phrase = arr.get(i).b().a("phrase")
                                        .b();
                                entry = arr.get(i).b();
                            } else {
                                entry = arr.get(i).b();
                            }
                            meaning.bindMeaning(
                                    phrase,
                                    entry.a("meanings"));
                            meaningLayout.addView(meaning);
                        }

                    }
                    this.owner.dialog.findViewById(R.id.playAudio)
                            .setOnTouchListener(new ReplayTouchListener(this));
                    this.owner.dialog.findViewById(R.id.playAudio)
                            .setVisibility(View.VISIBLE);
                } else {
                    // If the word has uppercase letters, try it in lowercase
                    if (!word.toLowerCase()
                            .equals(
                                    word)) {
                        this.owner.showWord(word.toLowerCase());
                        return;
                    }
                    this.owner.dialog.findViewById(R.id.cannotfound)
                            .setVisibility(
                                    View.VISIBLE);
                }

                a_2 examples = result.b(
                        "examples");
                final int numberOfExamples = examples
                        .size();

                LinearLayout examplesLayout = (LinearLayout) this.owner.dialog
                        .findViewById(R.id.examples);
                for (int i = 0; i < numberOfExamples; i++) {
                    TextView example = new TextView(
                            this.owner.activity);
                    example.setBackgroundResource(
                            R.drawable.border_bottom);
                    example.setText(
                            Html.fromHtml(
                                    examples.get(i).b().a("first")
                                            .e()
                                            + "<br> -> <i>"
                                            + examples.get(i).b().a(
                                                    "second")
                                                    .e()
                                            + "</i>"));
                    examplesLayout.addView(
                            example);
                }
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

        this.owner.dialog.findViewById(R.id.loadingDic)
                .setVisibility(View.GONE);

    }

}
