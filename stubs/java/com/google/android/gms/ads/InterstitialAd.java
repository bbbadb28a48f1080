// Stand-in for Google Mobile Ads (an ad service is not rebuilt): an interstitial that is "loaded" by loadAd and closed at once
// when shown (the listener's onAdClosed() runs, as when a user closes it). Nothing is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
    }

    /** whether an ad is loaded and can be shown */
    public boolean isLoaded() {
        return loaded;
    }

    /** shows the loaded ad; it is closed at once */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
