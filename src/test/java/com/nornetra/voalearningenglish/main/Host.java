package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part that Robolectric leaves to its user: content providers, media, and waiting for the servers. */
final class Host {
    /** the length that the host's MediaPlayer gives every media file */
    static final int MEDIA_MS = 60000;

    static void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.nornetra.voalearningenglish.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
    }

    /** runs the main looper, its clock with it, until the condition holds */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
