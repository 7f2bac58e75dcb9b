/*
 * Stand-in for Google Play services' Wearable API, which needs the Google Play services app and a
 * paired watch: neither is here. Only the members the app calls; a connected Node plays the watch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class MessageClient {
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    final List<OnMessageReceivedListener> mListeners = new ArrayList<>();
    private int mRequestId;

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        mListeners.add(listener);
        return new Task<>(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return new Task<>(mListeners.remove(listener));
    }

    /**
     * Delivers the message to the connected node of that id; a node that is gone gets nothing.
     */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        for (Node node : Node.CONNECTED) {
            if (node.getId().equals(nodeId)) {
                node.receive(path, data);
            }
        }
        return new Task<>(++mRequestId);
    }

    void deliver(MessageEvent event) {
        for (OnMessageReceivedListener listener : new ArrayList<>(mListeners)) {
            listener.onMessageReceived(event);
        }
    }
}
