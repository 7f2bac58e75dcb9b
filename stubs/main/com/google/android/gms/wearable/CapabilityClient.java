/*
 * Stand-in for Google Play services' Wearable API, which needs the Google Play services app and a
 * paired watch: neither is here. Only the members the app calls; a connected Node plays the watch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        Set<Node> nodes = new HashSet<>();
        for (Node node : Node.CONNECTED) {
            if (node.mCapabilities.contains(capability)) {
                nodes.add(node);
            }
        }
        return new Task<>(new CapabilityInfo(nodes));
    }
}
