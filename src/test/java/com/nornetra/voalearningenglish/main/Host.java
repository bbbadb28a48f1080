package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.nornetra.voalearningenglish.R;

import com.parse.ParseObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part that Robolectric leaves to its user: content providers, media, and waiting for the servers. */
final class Host {
    /** the length that the host's MediaPlayer gives every media file */
    static final int MEDIA_MS = 60000;

    /** what the app's MediaPlayers were given to play, in order */
    static final List<DataSource> played = new ArrayList<>();

    static void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.nornetra.voalearningenglish.com.squareup.picasso");
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0);
        });
    }

    /** taps the story with that title in the shown list, scrolling to it, and starts the screen it asks for */
    static ActivityController<DetailActivity> openStory(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        List<ParseObject> stories = stories(list);
        until("the story " + title, () -> stories.stream().anyMatch(s -> s != null && title.equals(s.getString("title"))));
        int position = stories.indexOf(stories.stream().filter(s -> s != null && title.equals(s.getString("title"))).findFirst().get());
        list.scrollToPosition(position);
        until("its row", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().visible();
    }

    /** chooses a drawer item and waits for its screen */
    static void choose(MainActivity main, int itemId) {
        ViewGroup content = main.findViewById(R.id.content);
        View before = content.getChildAt(0);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        until("the chosen screen", () -> content.getChildAt(0) != before);
    }

    /** a pull on the shown list; the lists keep what they loaded until then */
    static void pullToRefresh(Activity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        until("the refresh", () -> !swipe.isRefreshing());
    }

    /** the user grants the storage permission that story rows and downloads ask for */
    static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    /** the stories a list shows (null for the progress row) */
    @SuppressWarnings("unchecked")
    static List<ParseObject> stories(RecyclerView list) {
        try {
            Field items = list.getAdapter().getClass().getDeclaredField("items");
            items.setAccessible(true);
            return (List<ParseObject>) items.get(list.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** lets the app's queries of the stories through, or has the server refuse them */
    static void letFindStories(boolean allowed) throws Exception {
        String all = "{\"*\":true}";
        server("PUT", "/schemas/Test", "{\"classLevelPermissions\":{\"find\":" + (allowed ? all : "{}") + ",\"get\":" + all + ",\"count\":" + all
                + ",\"create\":" + all + ",\"update\":" + all + ",\"delete\":" + all + ",\"addField\":" + all + ",\"protectedFields\":{\"*\":[]}}}");
    }

    /** a call to the sample server's REST API with the master key; returns the answer */
    static String server(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/voaenglish" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "voaenglish");
        c.setRequestProperty("X-Parse-Master-Key", "voaenglishMasterKey");
        c.setRequestProperty("Content-Type", "application/json");
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }
}
