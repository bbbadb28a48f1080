/*
 * Drives the dictionary dialog end to end under Robolectric. A story's vocabulary page is opened
 * through Host.openStory, a word in a row title is tapped through its ClickableSpan, and the
 * dialog's meaning, example, language and audio views are read back. Every wait goes through
 * Host.until, which advances the main looper until the condition holds, so assertions run only
 * once the dialog has left its loading state. The second test adds bookmarks from the vocabulary
 * rows, then checks on the words screen that they are listed, can reopen the dialog and can be
 * deleted.
 */
package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * Title of the story that both tests open for its vocabulary page.
     */
    private static final String GARDENS = "City Gardens Grow Fresh Food for Neighbors";
    private MainActivity main;

    @Before
    public void start() {
        Host.setUp();
        Host.allowStorage();
        // setup() runs create, start and resume, and visible() attaches the window, so list rows
        // get laid out and findViewById can reach them.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /** the vocabulary page of the story that has one */
    private RecyclerView vocabulary() {
        DetailActivity detail = Host.openStory(main, GARDENS).get();
        RecyclerView words = detail.findViewById(R.id.recyclerView);
        // Waits for at least two rows because the bookmark test touches rows 0 and 1, and the list
        // fills after the screen opens.
        Host.until("the vocabulary", () -> words.getChildCount() >= 2);
        return words;
    }

    /**
     * Fires the first ClickableSpan that covers the first occurrence of the word, as a tap would;
     * the text must be a Spannable with such a span, or the cast or the [0] access throws.
     */
    private static void tapWord(TextView text, String word) {
        Spannable spannable = (Spannable) text.getText();
        int start = spannable.toString().indexOf(word);
        spannable.getSpans(start, start + word.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** the dictionary's answer: the meanings, or "not found" */
    private static List<String> meanings(Dialog dialog) {
        // The loading view turning GONE marks the end of a lookup; only then are the not-found
        // view and the meaning rows read.
        Host.until("the answer", () -> dialog.findViewById(R.id.loadingDic).getVisibility() == View.GONE);
        List<String> texts = new ArrayList<>();
        // A miss adds the single entry "not found" ahead of any meaning rows, so it equals
        // List.of("not found") only when no rows remain.
        if (dialog.findViewById(R.id.cannotfound).getVisibility() == View.VISIBLE) texts.add("not found");
        LinearLayout meaning = dialog.findViewById(R.id.meaning);
        for (int i = 0; i < meaning.getChildCount(); i++) {
            // Each child row's mainMeaning text is one meaning, kept in row order.
            texts.add(((TextView) meaning.getChildAt(i).findViewById(R.id.mainMeaning)).getText().toString());
        }
        return texts;
    }

    @Test
    public void looksUpWordsInTheChosenLanguageAndKeepsIt() {
        RecyclerView words = vocabulary();
        tapWord(words.getChildAt(0).findViewById(R.id.title), "garden");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits for rows explicitly because meanings() alone would also accept an empty answer
        // once loading stops.
        Host.until("the answer in the language of the device", () -> ((LinearLayout) dialog.findViewById(R.id.meaning)).getChildCount() > 0);
        assertEquals(List.of("garden"), meanings(dialog));
        LinearLayout examples = dialog.findViewById(R.id.examples);
        assertTrue(((TextView) examples.getChildAt(0)).getText().toString().startsWith("She grows tomatoes in her garden."));

        Spinner language = dialog.findViewById(R.id.chooseLanguage);
        // Picking the second spinner entry redoes the lookup of the same word without pressing
        // translate, and the French pair is expected.
        language.setSelection(1);
        Host.until("French", () -> meanings(dialog).equals(List.of("jardin", "potager")));

        ((com.rey.material.widget.EditText) dialog.findViewById(R.id.word)).setText("Hello");
        // "Hello" is typed but the meanings of "hello" are expected, so the lookup must lowercase
        // its input.
        dialog.findViewById(R.id.translate).performClick();
        Host.until("hello in lower case", () -> meanings(dialog).equals(List.of("bonjour", "salut")));

        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, so playback has to start on touch down; Host.played records
        // every data source that the MediaPlayer shadow receives.
        dialog.findViewById(R.id.playAudio).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The last source played must be the audio query for the lowercased word.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:1338/get_audios1.php?q=hello"), Host.played.get(Host.played.size() - 1));

        ((com.rey.material.widget.EditText) dialog.findViewById(R.id.word)).setText("zyzzyva");
        dialog.findViewById(R.id.translate).performClick();
        // No separate wait is needed because meanings() already waits for the loading view to
        // hide.
        assertEquals(List.of("not found"), meanings(dialog));

        // A second DetailActivity for the same story shows that the chosen language outlives the
        // first dialog; onWordClick opens the dialog for a word without tapping any text.
        DetailActivity other = Host.openStory(main, GARDENS).get();
        other.onWordClick("neighbor");
        Dialog next = ShadowDialog.getLatestDialog();
        assertEquals("the language is kept", 1, ((Spinner) next.findViewById(R.id.chooseLanguage)).getSelectedItemPosition());
        assertEquals(List.of("voisin", "voisine"), meanings(next));
    }

    @Test
    public void bookmarkedWordsAreListedClickableAndDeleted() {
        RecyclerView words = vocabulary();
        // The first tap stores the word and the second tap on the same row is refused as a
        // duplicate; row 1 then adds another word, giving two bookmarks.
        words.getChildAt(0).findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Added successfully.", ShadowToast.getTextOfLatestToast());
        words.getChildAt(0).findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Already exists.", ShadowToast.getTextOfLatestToast());
        words.getChildAt(1).findViewById(R.id.imageViewBookmark).performClick();

        // The words screen replaces the content view, and its list reuses the recyclerview id.
        Host.choose(main, R.id.nav_words);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        Host.until("two bookmarks", () -> list.getChildCount() == 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.detail)).getText());
        }
        // Sorted because row order is not asserted; each entry joins a title and its detail with a
        // bar.
        shown.sort(null);
        assertEquals(List.of("garden|a piece of ground where plants are grown", "volunteer|a person who does work without being paid"), shown);

        TextView first = list.getChildAt(0).findViewById(R.id.title);
        // Tapping a bookmarked title opens the same dictionary dialog. It is dismissed so that the
        // delete confirmation becomes the latest dialog.
        tapWord(first, first.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        list.getChildAt(0).findViewById(R.id.imageViewDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the confirmation finish before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Both the adapter and the stored "f_word" list must drop to one entry.
        assertEquals(1, app.util.AppUtils.getStoredList(main, "f_word").size());
    }
}
