/*
 * Exercises the main story list against the server's data: the home list's order and size,
 * filtering and paging in a category, pull-to-refresh including a refused query, the drawer, its
 * header and the rate item, and the offline cache. loaded() waits for a nonempty adapter and
 * returns the adapter's own list through Host.stories, so later size checks see stories appended
 * after the call. While the next page loads, the list holds a null progress row, which is why the
 * page waits also require that no null remains.
 */
package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.nornetra.voalearningenglish.R;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryListTest {
    private MainActivity activity;

    @Before
    public void start() {
        Host.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private List<ParseObject> loaded() {
        // list() is looked up on every call because choosing a drawer item swaps the content view
        // that holds the RecyclerView.
        Host.until("the list", () -> list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
        return Host.stories(list());
    }

    @Test
    public void homeListsNewestFirstAndACategoryOnlyItsSection() {
        List<ParseObject> home = loaded();
        // A page holds 25 stories, and postedDate must never rise from one story to the next;
        // equal dates pass because only after() fails the check.
        assertEquals(25, home.size());
        for (int i = 1; i < home.size(); i++) {
            assertFalse(home.get(i).getDate("postedDate").after(home.get(i - 1).getDate("postedDate")));
        }

        // sub_nav_w opens the World category; its subtitle names the level, and each of its
        // stories carries section "2".
        Host.choose(activity, R.id.sub_nav_w);
        List<ParseObject> world = loaded();
        assertEquals("World", activity.getSupportActionBar().getTitle());
        assertEquals("Intermediate Level", activity.getSupportActionBar().getSubtitle());
        assertEquals("Scientists Study Plastic in Ocean Water", world.get(0).getString("title"));
        assertEquals("World Leaders Meet to Talk About Water", world.get(1).getString("title"));
        for (ParseObject story : world) {
            assertEquals("2", story.getString("section"));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() {
        Host.choose(activity, R.id.sub_nav_w);
        List<ParseObject> world = loaded();
        // Scrolling to row 2 must not load more; row 24 is the last of the first page, and
        // reaching it must append five stories, making 30.
        list().scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no load-more before the end", 25, world.size());
        list().scrollToPosition(24);
        // The adapter's list grows in place, and the null progress row must also be gone.
        Host.until("the second page", () -> world.size() == 30 && !world.contains(null));
        assertEquals("World News in Brief 1", world.get(29).getString("title"));
    }

    @Test
    public void refreshReloadsFromTheServer() throws Exception {
        List<ParseObject> home = loaded();
        // Posts a new story through the REST API and expects it at the top after refresh, with the
        // page still 25 long; the objectId is pulled from the reply with a regex so the finally
        // block can delete the story.
        String created = Host.server("POST", "/classes/Test", "{\"title\":\"Breaking Story\",\"des\":\"New.\",\"section\":\"3\","
                + "\"post\":\"1\",\"postedDate\":{\"__type\":\"Date\",\"iso\":\"2025-01-01T00:00:00.000Z\"}}");
        String id = created.replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
        try {
            Host.pullToRefresh(activity);
            assertEquals("Breaking Story", home.get(0).getString("title"));
            assertEquals(25, home.size());
        } finally {
            Host.server("DELETE", "/classes/Test/" + id, null);
        }

        // a refresh that the server refuses ends too, and keeps what the list shows
        Host.letFindStories(false);
        try {
            Host.pullToRefresh(activity);
        } finally {
            Host.letFindStories(true);
        }
        // The failed refresh keeps all 25 stories already loaded.
        assertEquals(25, home.size());
    }

    @Test
    public void drawerHeaderBackAndRate() {
        loaded();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar's home item opens the drawer.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // the host draws no frames: the drawer's slide goes on as each frame's computeScroll() moves it
        Host.until("the open drawer", () -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
        // With the drawer open, back closes the drawer instead of finishing the activity.
        activity.onBackPressed();
        Host.until("back to close the drawer first", () -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); });
        assertFalse(activity.isFinishing());

        Host.choose(activity, R.id.sub_nav_h);
        loaded();
        assertEquals("History", activity.getSupportActionBar().getTitle());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Clicking the drawer header returns to Home, which shows the 25-story first page again.
        nav.getHeaderView(0).performClick();
        Host.until("home", () -> "Home".contentEquals(activity.getSupportActionBar().getTitle()));
        assertEquals(25, loaded().size());

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rate));
        Host.until("the store link", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens a market URI for the app's own package.
        assertEquals("market://details?id=com.nornetra.voalearningenglish", rate.getDataString());

        // a device with no app store
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the app has to answer with a toast and stay open.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rate));
        Host.until("word that there is no store", () -> "No app store found.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineTheListSaysSoAndUsesTheCache() {
        loaded();
        Host.choose(activity, R.id.sub_nav_w);
        List<ParseObject> world = loaded();
        list().scrollToPosition(24);
        Host.until("the second page", () -> world.size() == 30 && !world.contains(null));
        // Clearing the active network makes the app see the device as offline, so a new
        // MainActivity fills its list from the cache.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = offline.findViewById(R.id.recyclerview);
        // The cached home list comes back with 25 stories, along with the no-connection toast and
        // a hidden progress view.
        Host.until("the cached list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 25);
        assertEquals("No Connection Available.", ShadowToast.getTextOfLatestToast());
        View progress = offline.findViewById(R.id.progress_view);
        assertEquals(View.GONE, progress.getVisibility());
        assertNotNull(Host.stories(list).get(0).getString("title"));

        Host.choose(offline, R.id.sub_nav_w);
        RecyclerView offlineWorld = offline.findViewById(R.id.recyclerview);
        // Both World pages were fetched online earlier in this test, so the cached first page has
        // 25 stories and scrolling to its end brings the second page to 30.
        Host.until("the cached first page", () -> offlineWorld.getAdapter().getItemCount() == 25);
        List<ParseObject> cached = Host.stories(offlineWorld);
        offlineWorld.scrollToPosition(24);
        Host.until("the cached second page, every story kept", () -> cached.size() == 30 && !cached.contains(null));
        assertEquals("World News in Brief 1", cached.get(29).getString("title"));
    }
}
