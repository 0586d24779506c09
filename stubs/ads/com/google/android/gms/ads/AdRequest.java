/*
 * Stand-in for the Google Mobile Ads AdRequest: an ad service is not rebuilt here. It only lets
 * the app's code build a request; nothing is fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
