/*
 * Robolectric tests of the story screen opened from MainActivity with storage allowed. The audio
 * story shows its transcript pages, a sentence sheet and the shared player, while the video story
 * hides the player. The sentence sheet marks the sentence at the playing position with a grey
 * background; highlighted reads that mark back as the tests advance the main looper's clock.
 */
package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nornetra.voalearningenglish.R;
import com.nornetra.voalearningenglish.audioplayer.JcPlayerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private MainActivity main;

    @Before
    public void start() {
        Host.setUp();
        // Storage is allowed before the activity is built, so stories open instead of asking for
        // the permission.
        Host.allowStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Returns the adapter position of the first laid-out row whose background is #ababab, or -1 if
     * there is none. Every row background must be a ColorDrawable, or the cast fails.
     */
    private static int highlighted(RecyclerView sentences) {
        for (int i = 0; i < sentences.getChildCount(); i++) {
            View row = sentences.getChildAt(i);
            if (((ColorDrawable) row.getBackground()).getColor() == Color.parseColor("#ababab")) {
                return sentences.getChildAdapterPosition(row);
            }
        }
        return -1;
    }

    @Test
    public void audioStoryPlaysAndItsTranscriptFollowsAndSeeks() {
        ActivityController<DetailActivity> controller = Host.openStory(main, "City Gardens Grow Fresh Food for Neighbors");
        DetailActivity detail = controller.get();
        // The action bar shows the category as its title and the story title as its subtitle.
        assertEquals("America", detail.getSupportActionBar().getTitle());
        assertEquals("City Gardens Grow Fresh Food for Neighbors", detail.getSupportActionBar().getSubtitle());
        ViewPager pager = detail.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        TextView transcript = detail.findViewById(R.id.section_label);
        assertTrue(transcript.getText().toString().startsWith("In many American cities"));

        JcPlayerView player = ((ParseApplication) detail.getApplication()).audioPlayerView;
        assertEquals(View.VISIBLE, ((View) player.getParent().getParent()).getVisibility());
        // Before playback the floating button only shows a hint toast; once playing, it opens the
        // sheet of the story's three sentences.
        detail.findViewById(R.id.fab).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Listen to English by sentence."));

        player.playButton.performClick();
        Host.until("playback", player::isPlaying);
        detail.findViewById(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView sentences = sheet.findViewById(R.id.recyclerView);
        assertEquals(3, sentences.getAdapter().getItemCount());

        // Seven seconds of playback must bring the highlight to the second sentence, position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Host.until("the second sentence lit", () -> highlighted(sentences) == 1);

        // Tapping the first sentence seeks back: the seek bar's progress, in milliseconds, drops
        // below 1000 and sentence 0 is lit again.
        sentences.getChildAt(0).findViewById(R.id.title).performClick();
        SeekBar position = player.findViewById(R.id.jc_seek);
        Host.until("the seek back to the first sentence", () -> position.getProgress() < 1000);
        assertEquals(0, highlighted(sentences));
        // Thirteen more seconds reach the last sentence, position 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        Host.until("the last sentence lit", () -> highlighted(sentences) == 2);

        // Pausing the activity must also pause the shared player.
        controller.pause();
        assertFalse("leaving the screen pauses playback", player.isPlaying());
    }

    @Test
    public void videoStoryShowsTheVideoAndNoPlayer() {
        DetailActivity detail = Host.openStory(main, "English in a Minute: Break the Ice").get();
        assertEquals("English in a Minute", detail.getSupportActionBar().getTitle());
        // A video story hides the player holder and the floating button, has a single page, and
        // gives the video view the story's media URL.
        assertEquals(View.GONE, detail.findViewById(R.id.linearLayout_player_detail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.fab).getVisibility());
        ViewPager pager = detail.findViewById(R.id.container);
        assertEquals(1, pager.getAdapter().getCount());
        JCVideoPlayerStandard video = detail.findViewById(R.id.videoView);
        assertNotNull(video);
        assertEquals("http://127.0.0.1:1337/media/break-the-ice.mp3", video.url);
    }
}
