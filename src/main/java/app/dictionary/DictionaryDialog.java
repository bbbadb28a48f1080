/*
 * Builds and drives one translation dialog: an input field, a target-language spinner, meaning and
 * example panels switched by two tabs, and a pronunciation button. The constructor builds the
 * views once. translate clears the panels, shows a loading indicator and starts an Ion request
 * whose JSON reply MeaningCallback turns into views; playAudio streams the spoken word. The chosen
 * language is saved as "lang" (a code) and "langPos" (a spinner position). A missing "langPos"
 * marks first use and triggers the language prompt when the dialog shows.
 */
package app.dictionary;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nornetra.voalearningenglish.R;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import app.util.PreferenceStore;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class DictionaryDialog {
    /**
     * Read by MeaningCallback, which adds views to this dialog and uses the activity as their
     * context.
     */
    Activity activity;
    Dialog dialog;

    private EditText wordInput;
    private Spinner languageSpinner;
    private PreferenceStore preferences;

    public DictionaryDialog(Activity activity, PreferenceStore preferences) {
        super();
        this.activity = activity;
        this.preferences = preferences;
        initDialog();
    }

    /**
     * Views are found and listeners attached only while dialog is null, so a second call would
     * only replace the show listener.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.applyStyle(R.style.CustomeDialog);
            dialog.title("Translate English to...");
            dialog.contentView(R.layout.dialog_translate);
            dialog.cancelable(true);
            languageSpinner =
                    (Spinner) dialog.findViewById(R.id.chooseLanguage);
            // -1 means no language has been chosen yet.
            int langPo = preferences.getInt("langPos", -1);
            if (langPo != -1) {
                languageSpinner.setSelection(langPo);
            }
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0,
                                final View arg1, int arg2, long arg3) {
                            // Only on the first choice, while no position is saved, the selected
                            // row's background flashes through four colors and back to its own
                            // cache background color over 800 ms.
                            if (preferences.getInt("langPos", -1) == -1) {
                                final ValueAnimator colorFade =
                                        ValueAnimator.ofInt(Color
                                                .parseColor("#00ff00"), Color
                                                .parseColor("#00fff0"), Color
                                                .parseColor("#f0ff0f"), Color
                                                .parseColor("#f0af0f"), arg1
                                                .getDrawingCacheBackgroundColor());
                                colorFade
                                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(
                                                    ValueAnimator animator) {

                                                arg1.setBackgroundColor((Integer) animator
                                                        .getAnimatedValue());
                                            }
                                        });
                                colorFade.setDuration(800);
                                colorFade.start();
                            }

                            // The spinner entries and R.array.size_values must line up by index.
                            // The code at the selected position is saved as "lang" and becomes the
                            // dest parameter of the next request.
                            String[] languages = activity.getResources()
                                    .getStringArray(
                                            R.array.size_values);
                            preferences.putString("lang", languages[arg2]);
                            preferences.putInt("langPos", arg2);
                            // Changing the language re-runs the current word, so the panels match
                            // the new target.
                            if (!wordInput.getText().toString().equals("")) {
                                translate(wordInput.getText().toString());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

            // listeners
            dialog.findViewById(R.id.tab1).setOnTouchListener(
                    new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Tab 1 shows the meanings panel and tab 2 hides it. Pressed states
                            // are set by hand so only one tab looks selected, and returning false
                            // lets the view still handle the touch normally.
                            dialog.findViewById(R.id.tab1).setPressed(true);
                            dialog.findViewById(R.id.tab2).setPressed(false);
                            dialog.findViewById(R.id.meaningWrapper)
                                    .setVisibility(View.VISIBLE);

                            return false;
                        }
                    });
            dialog.findViewById(R.id.tab2).setOnTouchListener(
                    new View.OnTouchListener() {

                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            dialog.findViewById(R.id.tab1).setPressed(false);
                            dialog.findViewById(R.id.tab2).setPressed(true);
                            dialog.findViewById(R.id.meaningWrapper)
                                    .setVisibility(View.GONE);

                            return false;
                        }
                    });

            wordInput = dialog
                    .findViewById(R.id.word);

            ((ImageView) dialog.findViewById(R.id.translate))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            translate(wordInput.getText().toString());
                        }
                    });

            // The keyboard's search action translates the input just as the translate icon does;
            // other actions fall back to default handling.
            wordInput.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                translate(wordInput.getText().toString());
                                return true;
                            }
                            return false;
                        }
                    });

            ImageView playAudio =
                    (ImageView) dialog.findViewById(R.id.playAudio);
            // word pronunciation
            playAudio.setImageResource(R.drawable.volume);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // This runs on every show until a language is saved.
                if (preferences.getInt("langPos", -1) == -1) {
                    // detect device language
                    String lang = Locale.getDefault().getISO3Language();

                    if (!lang.equals("")) {
                        // Keeps the first two letters of the three-letter ISO code, so "eng"
                        // becomes "en", which is then looked up in R.array.size_values.
                        lang = lang.substring(0, 2);
                    }
                    String[] languages = activity.getResources().getStringArray(
                            R.array.size_values);
                    // A code missing from the list gives index -1, which Math.max turns into 0,
                    // the first entry.
                    int i = Math.max(preferences.getInt("langPos", Arrays.asList(
                            languages).indexOf(lang)), 0);
                    languageSpinner.setSelection(i);
                    // Opens the spinner's list so the user can confirm or change the guessed
                    // language.
                    languageSpinner.performClick();
                }

            }
        });
    }

    /**
     * Each call wipes the previous result: meanings and examples are emptied, and the not-found
     * text, tabs and play button are hidden. They stay hidden until MeaningCallback decides what
     * to show, while the loading indicator stays visible.
     */
    public void translate(final String word) {

        this.dialog.show();

        // Hides the keyboard so the results are not covered.
        InputMethodManager inputManager =
                (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(
                this.wordInput.getWindowToken(),
                0);

        String targetLang = preferences.getString("lang");
        ((LinearLayout) this.dialog.findViewById(R.id.meaning)).removeAllViews();
        ((LinearLayout) this.dialog.findViewById(R.id.examples)).removeAllViews();
        this.dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);
        this.dialog.findViewById(R.id.tabWrapper).setVisibility(View.GONE);
        this.dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
        this.dialog.findViewById(R.id.playAudio).setVisibility(View.GONE);

        LoadBuilder<Builders.Any.B> request = Ion.with(this.activity);
        // The source language is fixed to "eng" and the target is the saved "lang" code. The
        // phrase is percent-encoded, so "look up" is sent as "look%20up".
        String url = activity.getString(R.string.translate_url)
                + "?from="
                + "eng"
                + "&dest="
                + targetLang
                + "&format=json"
                + "&phrase="
                + Uri.encode(word)
                + "&page=1"
                + "&pretty=false"
                + "&tm=true";
        // The request runs asynchronously. MeaningCallback keeps the word so it can retry it in
        // lowercase or replay its audio.
        request.load(url);
        ((Builders.Any.B) request).asJsonObject().setCallback(new MeaningCallback(
                this,
                word));

    }

    /**
     * A new MediaPlayer is created for each call. It is released when playback completes, or at
     * once if the source cannot be set.
     */
    public void playAudio(String word) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // create the Web Service line

            String url = activity.getString(R.string.pronunciation_url);

            // Spaces become '+' and newlines become '.'. Passing "+" as an allowed character to
            // Uri.encode keeps those pluses, so "good morning" is sent as "good+morning".
            word = word.replace(' ', '+')
                    .replace('\n', '.');
            mediaPlayer.setDataSource(url + Uri.encode(word, "+"));
            // Preparation is asynchronous, so playback starts only in the prepared callback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Un-presses the play button that ReplayTouchListener pressed, then frees the
                // player.
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // release the play button

                    DictionaryDialog.this.dialog.findViewById(R.id.playAudio)
                            .setPressed(false);
                    mediaPlayer.release();
                }

            });

        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    public void showWord(String word) {
        // An empty word just opens the dialog without sending a request.
        if (word.isEmpty()) {
            this.dialog.show();
            return;
        }
        this.wordInput.setText(word);
        // Puts the cursor after the last character.
        this.wordInput.setSelection(word.length());
        translate(this.wordInput.getText().toString());
        // Tab pressed states follow whether the meanings panel is visible, so they match the tab
        // last chosen.
        if (this.dialog.findViewById(R.id.meaningWrapper)
                .getVisibility() == View.VISIBLE) {
            this.dialog.findViewById(R.id.tab1)
                    .setPressed(true);
            this.dialog.findViewById(R.id.tab2)
                    .setPressed(false);
        } else {
            this.dialog.findViewById(R.id.tab1)
                    .setPressed(false);
            this.dialog.findViewById(R.id.tab2)
                    .setPressed(true);
        }
    }

}
