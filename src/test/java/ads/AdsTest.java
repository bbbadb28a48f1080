/*
 * Robolectric tests for the ad helpers. They cover fixed and adaptive banner sizes, how the error
 * dialog fragment shows its dialog and passes on a cancel, and a FeatureInfo round trip through a
 * Parcel together with its version and text form.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ads.banner.AdSize;
import ads.dialog.ErrorDialogFragment;
import ads.dialog.FeatureInfo;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void adSizeGivesTheSizesItNames() {
        assertEquals(320, AdSize.BANNER.getWidth());
        assertEquals(50, AdSize.BANNER.getHeight());
        assertEquals(728, AdSize.LEADERBOARD.getWidth());
        assertEquals(250, AdSize.LARGE_RECTANGLE.getHeight());
        // An anchored adaptive banner keeps the requested width of 411 and gets a height between
        // 50 and 90.
        AdSize adaptive = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(RuntimeEnvironment.getApplication(), 411);
        assertEquals(411, adaptive.getWidth());
        assertTrue(adaptive.getHeight() >= 50 && adaptive.getHeight() <= 90);
        // A second request with the same width must give an equal size.
        assertEquals(adaptive, AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(RuntimeEnvironment.getApplication(), 411));
        assertNotEquals(AdSize.FULL_BANNER, AdSize.BANNER);
    }

    @Test
    public void errorDialogFragmentShowsItsDialogAndPassesOnCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("Update required").create();
        List<DialogInterface> cancelled = new ArrayList<>();
        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(dialog, cancelled::add);
        fragment.show(activity.getFragmentManager(), "error");
        // Idling the main looper lets the pending fragment transaction run, so the dialog is
        // showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, fragment.getDialog());
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel listener given to newInstance receives the cancelled dialog exactly once.
        assertEquals(List.of(dialog), cancelled);
    }

    /**
     * A null dialog must fail at once with NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void errorDialogFragmentRefusesNoDialog() {
        ErrorDialogFragment.newInstance(null, null);
    }

    @Test
    public void featureInfoReadsBackFromAParcel() {
        for (FeatureInfo info : new FeatureInfo[]{new FeatureInfo("maps", 2, 7L), new FeatureInfo("ads", 3, -1L)}) {
            Parcel parcel = Parcel.obtain();
            info.writeToParcel(parcel, 0);
            // Reading must start at the beginning, because writing left the position at the end of
            // the data.
            parcel.setDataPosition(0);
            FeatureInfo read = FeatureInfo.CREATOR.createFromParcel(parcel);
            assertEquals(info, read);
            assertEquals(info.getName(), read.getName());
            assertEquals(info.getVersion(), read.getVersion());
            parcel.recycle();
        }
        // getVersion gives 3 for a FeatureInfo built with 3 and -1, and 7 for one built with 2 and
        // 7, as the toString check below shows.
        assertEquals(3, new FeatureInfo("ads", 3, -1L).getVersion());
        assertEquals("FeatureInfo{name=maps, version=7}", new FeatureInfo("maps", 2, 7L).toString());
    }
}
