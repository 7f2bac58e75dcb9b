/*
 * Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here. Only the members the
 * app calls; a loaded banner is a plain grey box with the word "Ad".
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
