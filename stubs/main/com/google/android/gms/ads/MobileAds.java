/*
 * Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here. Only the members the
 * app calls; a loaded banner is a plain grey box with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Starts nothing: there is no ad service to reach.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
