/*
 * Robolectric tests of the main screen's collections: favorites, downloads, the playlist, and the
 * storage permission needed to open a story. Each test calls Host.setUp, builds a visible
 * MainActivity and reaches list rows through the row helper, which scrolls them into view. The
 * audio player is one JcPlayerView held by ParseApplication, so it is shared by MainActivity and
 * DetailActivity and outlives a restarted MainActivity. The two tests that create a story or
 * refuse finding stories undo that in a finally block.
 */
package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.audioplayer.JcPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.util.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    /**
     * GARDENS is the story at row 0. GARDENS_AUDIO is its audio URL, whose last name,
     * city-gardens.mp3, the download must use and the player must play.
     */
    private static final String GARDENS = "City Gardens Grow Fresh Food for Neighbors";
    private static final String PLASTIC = "Scientists Study Plastic in Ocean Water";
    private static final String GARDENS_AUDIO = "http://127.0.0.1:1337/media/city-gardens.mp3";
    private MainActivity main;

    @Before
    public void start() {
        Host.setUp();
        // setup() runs create, start and resume, and visible() attaches the window so the views
        // lay out and rows can be bound.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recyclerview);
    }

    /**
     * findViewHolderForAdapterPosition is null for a position that is not laid out. The helper
     * therefore waits for enough items, scrolls to the position, then waits for its holder.
     */
    private View row(int position) {
        Host.until("the list", () -> list() != null && list().getAdapter().getItemCount() > position);
        list().scrollToPosition(position);
        Host.until("the row", () -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Accepts the latest dialog with its positive button, then idles the main looper so the work
     * the click posts has run.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsOpenOnlyWithTheStoragePermission() {
        // Storage has not been allowed in this test, so tapping a row asks for the write-storage
        // permission instead of opening the story.
        row(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertFalse("no story without the permission", DetailActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void starredStoriesAreTheFavorites() throws Exception {
        // Starring row 0 switches its icon to the filled heart at once. Row 2 is starred and then
        // unstarred, so it must not end up among the favorites.
        ImageButton star = row(0).findViewById(R.id.btnStar);
        star.performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        row(2).findViewById(R.id.btnStar).performClick();
        row(2).findViewById(R.id.btnStar).performClick();
        Host.allowStorage();
        // The player lives on the application, so this is the same one the story screen shows.
        JcPlayerView player = ((ParseApplication) main.getApplication()).audioPlayerView;
        Host.openStory(main, PLASTIC);
        // A story not yet starred shows the outlined heart on the player, and starring it there
        // counts the same as the list star.
        assertEquals(R.drawable.heart_outline, shadowOf(player.favoriteButton.getDrawable()).getCreatedFromResId());
        player.favoriteButton.performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(player.favoriteButton.getDrawable()).getCreatedFromResId());
        Host.choose(main, R.id.nav_favorites);
        ListView favorites = main.findViewById(R.id.listView);
        // Two favorites are expected: GARDENS, starred from the list, and PLASTIC, starred from
        // the player.
        Host.until("the favorites", () -> favorites.getChildCount() == 2);
        assertEquals(GARDENS, title(favorites.getChildAt(0)));
        assertEquals(PLASTIC, title(favorites.getChildAt(1)));

        Host.choose(main, R.id.nav_home);
        // Unstarring in the list only shows on the favorites screen after a pull to refresh.
        row(0).findViewById(R.id.btnStar).performClick();
        Host.choose(main, R.id.nav_favorites);
        Host.pullToRefresh(main);
        ListView left = main.findViewById(R.id.listView);
        Host.until("one favorite", () -> left.getChildCount() == 1);
        assertEquals(PLASTIC, title(left.getChildAt(0)));
    }

    @Test
    public void downloadWritesTheAudioListsItAndDeleteRemovesIt() throws Exception {
        Host.allowStorage();
        // The download lands in the audio folder on external storage, under the name built from
        // the audio URL.
        File audio = new File(Environment.getExternalStorageDirectory(), "voa_audio_files/city-gardens.mp3");
        row(0).findViewById(R.id.btnDownload).performClick();
        Host.until("the download", () -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        byte[] served;
        // The saved file must hold exactly the bytes that the same URL returns.
        try (InputStream in = new URL(GARDENS_AUDIO).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(audio.toPath()));

        Host.choose(main, R.id.nav_downloaded);
        ListView downloads = main.findViewById(R.id.listView);
        Host.until("the downloads", () -> downloads.getChildCount() == 1);
        assertEquals(GARDENS, title(downloads.getChildAt(0)));
        // Opening a downloaded story starts DetailActivity, and playing there must use the local
        // file path rather than the URL.
        downloads.performItemClick(downloads.getChildAt(0), 0, 0);
        Intent story = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), story.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, story).setup().get();
        ((ParseApplication) detail.getApplication()).audioPlayerView.playButton.performClick();
        assertEquals("the story plays its downloaded file", DataSource.toDataSource(audio.getAbsolutePath()), Host.played.get(Host.played.size() - 1));

        Host.choose(main, R.id.nav_home);
        // Tapping download on a downloaded story asks to delete it. Confirming removes the file,
        // and after a refresh the list is empty and empty_view shows.
        row(0).findViewById(R.id.btnDownload).performClick();
        confirm();
        assertFalse(audio.exists());
        Host.choose(main, R.id.nav_downloaded);
        Host.pullToRefresh(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aDownloadThatFailsIsNotRecorded() throws Exception {
        String lost = "Story Whose Audio Is Gone";
        // Creates a story whose audio file cannot be fetched. The title check shows it appears as
        // row 0, and its id is read from the response so the finally block can delete it.
        String created = Host.server("POST", "/classes/Test", "{\"title\":\"" + lost + "\",\"des\":\"Gone.\",\"section\":\"1\",\"post\":\"1\","
                + "\"content\":\"<p>Gone.</p>\",\"image\":\"http://127.0.0.1:1337/media/section1.png\",\"audio\":\"http://127.0.0.1:1337/media/gone.mp3\","
                + "\"postedDate\":{\"__type\":\"Date\",\"iso\":\"2025-01-01T00:00:00.000Z\"}}");
        try {
            Host.allowStorage();
            assertEquals(lost, title(row(0)));
            row(0).findViewById(R.id.btnDownload).performClick();
            Host.until("the end of the download", () -> ShadowToast.getLatestToast() != null);
            // Whatever toast ends the download, it must not be Downloaded, and the story must not
            // be recorded in f_downloads.
            assertFalse("Downloaded".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(AppUtils.contains(main, "f_downloads", lost));

            // Resetting the toasts lets the wait below see only the toast from the player's
            // download.
            ShadowToast.reset();
            DetailActivity detail = Host.openStory(main, lost).get();
            JcPlayerView player = ((ParseApplication) detail.getApplication()).audioPlayerView;
            player.downloadButton.performClick();
            Host.until("the end of the download", () -> ShadowToast.getLatestToast() != null);
            assertFalse("Downloaded".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(AppUtils.contains(detail, "f_downloads", lost));
            // After the failure, the player's download button keeps the download icon.
            assertEquals(R.drawable.cloud_download, shadowOf(player.downloadButton.getDrawable()).getCreatedFromResId());
        } finally {
            // The regex keeps only the objectId value of the creation response, for example xY12
            // from {"objectId":"xY12"}.
            Host.server("DELETE", "/classes/Test/" + created.replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1"), null);
        }
    }

    @Test
    public void collectionsStopLoadingWhenTheServerRefuses() throws Exception {
        // With finding stories refused, both collection screens must still hide progress_view. The
        // finally block restores finding for later tests.
        Host.letFindStories(false);
        try {
            Host.choose(main, R.id.nav_favorites);
            Host.until("the favorites to stop loading", () -> main.findViewById(R.id.progress_view).getVisibility() == View.GONE);
            Host.choose(main, R.id.nav_downloaded);
            Host.until("the downloads to stop loading", () -> main.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        } finally {
            Host.letFindStories(true);
        }
    }

    @Test
    public void playlistPlaysInOrderAndDeletesAnEntry() {
        // Two stories go into the playlist through the list's playlist buttons.
        row(1).findViewById(R.id.btnPlaylist).performClick();
        row(0).findViewById(R.id.btnPlaylist).performClick();
        Host.choose(main, R.id.nav_playlist);
        RecyclerView playlist = list();
        Host.until("the playlist", () -> playlist.getChildCount() == 2);
        JcPlayerView player = ((ParseApplication) main.getApplication()).audioPlayerView;
        View holder = main.findViewById(R.id.linearLayout_player_detail);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // The player sits two levels under the playlist screen's player holder, which is visible.
        assertTrue(holder == player.getParent().getParent());

        player.playButton.performClick();
        Host.until("the first story playing", player::isPlaying);
        assertEquals(DataSource.toDataSource(GARDENS_AUDIO), Host.played.get(Host.played.size() - 1));
        // Idling past Host.MEDIA_MS plus one second lets the first audio end, so the completion
        // listener starts the next item, the ocean-plastic audio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.MEDIA_MS + 1000));
        Host.until("the second story playing", () -> player.isPlaying()
                && DataSource.toDataSource("http://127.0.0.1:1337/media/ocean-plastic.mp3").equals(Host.played.get(Host.played.size() - 1)));

        // Tapping a playlist row plays that item from its start.
        playlist.getChildAt(0).performClick();
        Host.until("the tapped story playing", () -> player.isPlaying()
                && DataSource.toDataSource(GARDENS_AUDIO).equals(Host.played.get(Host.played.size() - 1)));

        // After confirming, the row's playlist button removes the entry, and the player's own
        // playlist shrinks with it, leaving PLASTIC alone.
        playlist.getChildAt(0).findViewById(R.id.btnPlaylist).performClick();
        confirm();
        Host.until("one entry", () -> playlist.getChildCount() == 1);
        assertEquals(PLASTIC, ((TextView) playlist.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
        assertEquals(1, player.getMyPlaylist().size());
        assertEquals(PLASTIC, player.getMyPlaylist().get(0).getTitle());

        // the app started again: its new playlist screen, with a story added back, is what the player plays
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The restarted activity's playlist, again with two entries, is handed to the same player,
        // and tapping its first row plays the gardens audio.
        row(0).findViewById(R.id.btnPlaylist).performClick();
        Host.choose(main, R.id.nav_playlist);
        RecyclerView again = list();
        Host.until("the new playlist", () -> again.getChildCount() == 2);
        again.getChildAt(0).performClick();
        Host.until("its first story playing", () -> player.isPlaying()
                && DataSource.toDataSource(GARDENS_AUDIO).equals(Host.played.get(Host.played.size() - 1)));
    }
}
