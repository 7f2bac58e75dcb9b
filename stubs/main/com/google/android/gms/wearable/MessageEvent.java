/*
 * Stand-in for Google Play services' Wearable API, which needs the Google Play services app and a
 * paired watch: neither is here. Only the members the app calls; a connected Node plays the watch.
 */
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String mPath;
    private final byte[] mData;

    MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
