/*
 * Checks the outside services that the main screen starts: the push channel saved on the Parse
 * server, banner ads as wide as the screen that follow each activity's lifecycle, and the
 * application's interstitial ad. Each test starts from a fresh MainActivity, and the ad views
 * carry a state string that is read after each lifecycle call.
 */
package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.nornetra.voalearningenglish.R;
import com.onesignal.OneSignal;
import com.parse.ParseInstallation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        Host.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
    }

    /**
     * Waits until the container holds exactly one child and returns it; the cast throws if that
     * child is not an AdView.
     */
    private static AdView banner(ViewGroup container) {
        Host.until("the banner", () -> container.getChildCount() == 1);
        return (AdView) container.getChildAt(0);
    }

    @Test
    public void theAppSubscribesToThePushChannelOnTheServer() throws Exception {
        assertTrue(OneSignal.started);
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The where clause is URL-encoded JSON that selects only this device's installation.
        String where = Uri.encode("{\"installationId\":\"" + id + "\"}");
        Host.until("the installation on the server", () -> {
            try {
                // Exceptions from the HTTP call are wrapped because a BooleanSupplier cannot throw
                // checked exceptions; the poll repeats until the saved installation lists the "v"
                // channel.
                return Host.server("GET", "/installations?where=" + where, null).contains("\"channels\":[\"v\"]");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void listsAndStoriesCarryBannersAsWideAsTheScreen() {
        // Banner widths are compared in dp against the configured screen width.
        int screenDp = RuntimeEnvironment.getApplication().getResources().getConfiguration().screenWidthDp;
        AdView list = banner(controller.get().findViewById(R.id.ad_view_container));
        assertEquals(screenDp, list.getAdSize().getWidth());
        assertEquals("loaded", list.state);
        // Each lifecycle call on the controller must reach the banner: pause, then resume.
        controller.pause();
        assertEquals("paused", list.state);
        controller.resume();
        assertEquals("resumed", list.state);

        Host.allowStorage();
        ActivityController<DetailActivity> detail = Host.openStory(controller.get(), "City Gardens Grow Fresh Food for Neighbors");
        AdView storyBanner = banner(detail.get().findViewById(R.id.ad_view_container));
        assertEquals(screenDp, storyBanner.getAdSize().getWidth());
        // The rectangle ad on the story screen is only checked to be resumed.
        assertEquals("resumed", ((AdView) detail.get().findViewById(R.id.adViewRec)).state);
        // Destroying each activity must destroy its own banner.
        detail.pause().stop().destroy();
        assertEquals("destroyed", storyBanner.state);

        controller.pause().stop().destroy();
        assertEquals("destroyed", list.state);
    }

    @Test
    public void theInterstitialIsReloadedWhenClosed() {
        ParseApplication app = (ParseApplication) controller.get().getApplication();
        assertTrue(app.interstitialAd.isLoaded());
        // A loaded ad is expected again after showing, so closing the shown ad must start a new
        // load.
        app.showInterstitialAd();
        assertTrue("reloaded after it was closed", app.interstitialAd.isLoaded());
    }
}
