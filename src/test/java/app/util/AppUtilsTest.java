/*
 * Robolectric checks of the app's string and storage helpers. They cover splitting vocabulary
 * text, naming the saved audio file after its URL, and the per-key lists kept through the
 * application context.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void splitsVocabularyIntoWordsAndDefinitions() {
        // Entries are separated by | and each holds a word, a ~, then its definition. The words
        // and the definitions come back in entry order.
        String listWords = "garden~a piece of ground|volunteer~a person who works without pay";
        assertArrayEquals(new String[]{"garden", "volunteer"}, AppUtils.splitWords(listWords));
        assertArrayEquals(new String[]{"a piece of ground", "a person who works without pay"}, AppUtils.splitDefinitions(listWords));
    }

    @Test
    public void audioFileNameIsTheUrlsLastNameAsMp3() {
        assertEquals("city-gardens.mp3", AppUtils.fileName("http://127.0.0.1:1337/media/city-gardens.mp3"));
        // Only the last path segment counts: the dot in a.b is ignored, and the extension m4a
        // becomes mp3.
        assertEquals("story.mp3", AppUtils.fileName("http://host/a.b/story.m4a"));
        assertNull(AppUtils.fileName(null));
        // A URL without an extension gives no name, as a null URL does. isNotEmpty and
        // isDownloaded both give false for null.
        assertNull("a URL without an extension gives no name", AppUtils.fileName("http://host/media/story"));
        assertFalse(AppUtils.isNotEmpty(AppUtils.fileName(null)));
        assertFalse(AppUtils.isDownloaded(null));
    }

    @Test
    public void storedListAddsFindsAndRemovesEntries() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.save(context, "f_favorites", "Story A");
        AppUtils.save(context, "f_favorites", "Story B");
        // Story A is saved twice, yet after a single remove it is no longer found and only Story B
        // is left.
        AppUtils.save(context, "f_favorites", "Story A");
        assertTrue(AppUtils.contains(context, "f_favorites", "Story A"));
        // Lists are kept apart by key, so a favorite does not show up in the playlist.
        assertFalse(AppUtils.contains(context, "f_playlist", "Story A"));
        AppUtils.remove(context, "f_favorites", "Story A");
        assertFalse(AppUtils.contains(context, "f_favorites", "Story A"));
        assertEquals(Arrays.asList("Story B"), AppUtils.getStoredList(context, "f_favorites"));
    }
}
