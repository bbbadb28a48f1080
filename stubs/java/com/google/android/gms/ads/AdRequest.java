// Stand-in for Google Mobile Ads (an ad service is not rebuilt): an ad request. Nothing is fetched.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
