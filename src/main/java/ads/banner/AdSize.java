/*
 * Wraps a size object so ad sizes can be compared, hashed, printed and measured through one value,
 * with a few fixed presets and one size computed from the screen. Equality, hashing and text all
 * delegate to the wrapped object, so two AdSize instances are equal exactly when their wrapped
 * sizes are equal.
 */
package ads.banner;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.f_2;

@Deprecated
public final class AdSize {
    private final f_2 size;

    public AdSize(f_2 size) {
        this.size = size;
    }

    public final int hashCode() {
        return this.size.hashCode();
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof AdSize)) {
            return false;
        }
        return this.size.equals(((AdSize) obj).size);
    }

    public final String toString() {
        return this.size.toString();
    }

    public final int getWidth() {
        return this.size.a();
    }

    public final int getHeight() {
        return this.size.b();
    }

    // the type tag is not used
    private AdSize(int width, int height, String type) {
        this(new f_2(width, height));
    }

    public static final AdSize BANNER = new AdSize(320, 50, "mb");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");
    public static final AdSize LARGE_RECTANGLE = new AdSize(300, 250, "as");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");
    public static final AdSize FLUID = new AdSize(-3, -4, "mb");

    // an anchored adaptive banner: the given width (dp), and 15 % of the screen's height, from 50 to 90 dp
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pixel height is converted to dp by dividing by density before scaling. For example,
        // 1920 px at density 3.0 gives 640 dp, and 640 × 0.15 = 96, which is clamped down to 90;
        // 800 px at density 2.0 gives 400 dp and a height of 60.
        int screenHeight = Math.round(metrics.heightPixels / metrics.density);
        int height = Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f)));
        return new AdSize(new f_2(width, height));
    }
}
