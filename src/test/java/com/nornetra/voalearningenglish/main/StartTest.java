/*
 * Starts the app the way the launcher does, taking the activity class from the package manager's
 * launch intent, and checks that the home list shows stories from the server with a drawn
 * thumbnail. It then renders the whole window into a bitmap, writes it as a PNG under target and
 * prints the titles shown. The NATIVE graphics mode makes this drawing produce real pixels.
 */
package com.nornetra.voalearningenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start, as the README's run command runs it: the launcher's home list from the server, drawn to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherShowsLatestStoriesFromServer() throws Exception {
        Host.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails with a clear message if no launcher activity is declared, before the intent is
        // used below.
        assertNotNull("a launcher activity in the manifest", launch);
        // The running application must be the app's ParseApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ParseApplication);
        // Builds whatever class the launch intent names and passes it that intent; the cast fails
        // if the class is not MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().visible().get();

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Host.until("the home list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Waiting for a drawable in the first row keeps the screenshot from showing an empty
        // thumbnail.
        Host.until("the first thumbnail", () -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertEquals("Latest stories", activity.getSupportActionBar().getSubtitle());

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals("City Gardens Grow Fresh Food for Neighbors", titles.get(0));
        assertEquals("Scientists Study Plastic in Ocean Water", titles.get(1));

        // Another half second of looper time lets pending layout and image work finish before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which visible() makes nonzero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect; a false result from compress
            // fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen written to " + png.getAbsolutePath() + "; the stories on it:");
        for (String title : titles) {
            System.out.println("  " + title);
        }
    }
}
