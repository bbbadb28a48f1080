// Stand-in for Google Mobile Ads (not served): the ad listener; a() is called when an interstitial is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }
}
