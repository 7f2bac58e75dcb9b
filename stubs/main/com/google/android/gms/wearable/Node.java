/*
 * Stand-in for Google Play services' Wearable API, which needs the Google Play services app and a
 * paired watch: neither is here. Only the members the app calls; a connected Node plays the watch.
 */
package com.google.android.gms.wearable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A watch. connect() pairs one that advertises the given capabilities; it keeps every message the
 * phone sends it, as "path data", and sendToPhone() delivers a message of its own.
 */
public class Node {
    static final List<Node> CONNECTED = new ArrayList<>();

    private final String mId;
    final List<String> mCapabilities;
    private final List<String> mReceived = new ArrayList<>();

    private Node(String id, String... capabilities) {
        mId = id;
        mCapabilities = Arrays.asList(capabilities);
    }

    public static Node connect(String id, String... capabilities) {
        Node node = new Node(id, capabilities);
        CONNECTED.add(node);
        return node;
    }

    public String getId() {
        return mId;
    }

    public List<String> getReceived() {
        return mReceived;
    }

    void receive(String path, byte[] data) {
        mReceived.add(path + " " + new String(data, StandardCharsets.UTF_8));
    }

    public void sendToPhone(String path, String data) {
        Wearable.getMessageClient(null).deliver(new MessageEvent(path, data.getBytes(StandardCharsets.UTF_8)));
    }
}
