// Stand-in for Google Mobile Ads (an ad service is not rebuilt): the ad listener; onAdClosed() is called when an interstitial is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
