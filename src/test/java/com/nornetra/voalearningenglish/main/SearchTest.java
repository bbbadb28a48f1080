/*
 * Tests the search bar on the main screen. The setup opens it with action_search and keeps the
 * bar's inner EditText, and search() submits text the way the keyboard's search key would. Results
 * fill recyclerview_search_result from the server, so each test waits through Host.until before
 * reading rows. The tests cover case-insensitive title matching, opening a result, the no-match
 * message, the order of back presses, the clear button and filling the bar from a voice result.
 */
package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    private PersistentSearchView bar;
    private EditText field;
    private RecyclerView results;

    @Before
    public void openSearch() {
        Host.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        bar = activity.findViewById(R.id.searchview);
        results = activity.findViewById(R.id.recyclerview_search_result);
        // Scans the bar's direct children for its EditText; if there are several, the last one
        // wins, and if there are none, field stays null and search() would throw.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) field = (EditText) bar.getChildAt(i);
        }
        activity.findViewById(R.id.action_search).performClick();
        // Opening search must show both the bar and the tint view.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_search_tint).getVisibility());
    }

    private void search(String text) {
        field.setText(text);
        // TextView.onEditorAction hands IME_ACTION_SEARCH to the field's editor-action listener,
        // as pressing the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsTitlesInAnyCaseAndOpensTheStory() {
        // The upper-case query still matches the two titles containing "Water", so matching
        // ignores case.
        search("WATER");
        assertEquals(View.VISIBLE, results.getVisibility());
        Host.until("the results", () -> results.getChildCount() == 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.textview_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Scientists Study Plastic in Ocean Water", "World Leaders Meet to Talk About Water"), titles);
        // Row 0's description is its category, and its icon text is the title's first letter: "S"
        // from "Scientists".
        assertEquals("World", ((TextView) results.getChildAt(0).findViewById(R.id.textview_description)).getText().toString());
        assertEquals("S", ((TextView) results.getChildAt(0).findViewById(R.id.imageview_icon)).getText().toString());

        // Clicking the second row must start DetailActivity and leave that story's title in the
        // shared store.
        results.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("World Leaders Meet to Talk About Water", StoreHolder.getInstance().getStore().getValue("title"));
    }

    @Test
    public void noMatchSaysSo() {
        search("qwertyuiop");
        Host.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No data - try again.", ShadowToast.getTextOfLatestToast());
        // The toast alone is not enough; the adapter must also be left empty.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void backClosesResultsThenBarThenLeaves() {
        search("water");
        Host.until("the results", () -> results.getAdapter().getItemCount() == 2);
        // The first back press closes the bar and hides and empties the results while the activity
        // stays; only the second press finishes it.
        activity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearingEmptiesTheResultsAndVoiceFillsTheBar() {
        search("water");
        Host.until("the results", () -> results.getAdapter().getItemCount() == 2);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The clear button is found as a child TextView whose text is "Clear"; contentEquals
            // compares against the CharSequence from getText.
            if (child instanceof TextView && "Clear".contentEquals(((TextView) child).getText())) child.performClick();
        }
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("", field.getText().toString());

        Intent voice = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("city gardens", "city garden")));
        // The voice result arrives with request code 1023; of the two recognised phrases, only the
        // first goes into the field.
        activity.onActivityResult(1023, Activity.RESULT_OK, voice);
        assertEquals("city gardens", field.getText().toString());
    }
}
