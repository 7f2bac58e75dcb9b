/*
 * Stand-in for Google Play services' Wearable API, which needs the Google Play services app and a
 * paired watch: neither is here. Only the members the app calls; a connected Node plays the watch.
 */
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {
    private final Set<Node> mNodes;

    CapabilityInfo(Set<Node> nodes) {
        mNodes = nodes;
    }

    public Set<Node> getNodes() {
        return mNodes;
    }
}
