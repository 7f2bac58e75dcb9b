/*
 * Stand-in for Google Play services' Wearable API, which needs the Google Play services app and a
 * paired watch: neither is here. Only the members the app calls; a connected Node plays the watch.
 */
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    private static final CapabilityClient CAPABILITY_CLIENT = new CapabilityClient();
    private static final MessageClient MESSAGE_CLIENT = new MessageClient();

    public static CapabilityClient getCapabilityClient(Context context) {
        return CAPABILITY_CLIENT;
    }

    public static MessageClient getMessageClient(Context context) {
        return MESSAGE_CLIENT;
    }

    /**
     * Forgets the connected watches and the phone's listeners, as on a new phone.
     */
    public static void reset() {
        Node.CONNECTED.clear();
        MESSAGE_CLIENT.mListeners.clear();
    }
}
