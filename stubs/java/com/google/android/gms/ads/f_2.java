// Stand-in for Google Mobile Ads (an ad service is not rebuilt): the width and height (dp) held by ads.banner.AdSize.
package com.google.android.gms.ads;

public final class f_2 {
    private final int width;
    private final int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && ((f_2) o).width == width && ((f_2) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
