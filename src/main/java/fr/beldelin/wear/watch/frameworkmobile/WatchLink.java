/*
 * Exchanges messages with the watch through the Wearable message API. send() delivers a UTF-8
 * string to each reachable node that advertises the capability, and sendBattery() sends the
 * phone's level. onMessageReceived() routes the watch's widget and request messages to the
 * Listener. The constructor registers the instance as a message listener and close() unregisters
 * it, so each WatchLink should be closed when its owner goes away.
 */
package fr.beldelin.wear.watch.frameworkmobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The link to the watch nodes that advertise the face's capability. The phone sends the config
 * (preset format), its battery level and the weather ("temperature;unit"); the watch sends the
 * values of a widget type ("type;value;..."), its battery as type 18, and asks for data.
 */
public class WatchLink implements MessageClient.OnMessageReceivedListener {
    private static final String TAG = "WatchLink";
    /**
     * Paths shared with the watch; both sides must use the same strings for messages to be routed.
     */
    public static final String PATH_CONFIG = "/config";
    public static final String PATH_BATTERY = "/battery";
    public static final String PATH_WEATHER = "/weather";
    public static final String PATH_WIDGET = "/widget";
    public static final String PATH_REQUEST = "/request";

    public interface Listener {
        void onWidgetValues(int type, String... values);

        void onDataRequested();
    }

    private final Context mContext;
    private final String mCapability;
    private final Listener mListener;

    public WatchLink(Context context, String capability, Listener listener) {
        mContext = context;
        mCapability = capability;
        mListener = listener;
        // Registration happens here, so messages may reach the listener as soon as the constructor
        // returns.
        Wearable.getMessageClient(context).addListener(this);
    }

    public void close() {
        Wearable.getMessageClient(mContext).removeListener(this);
    }

    public void send(String path, String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // The node lookup is asynchronous: send() returns before any message goes out, and nodes
        // that are not reachable at lookup time get nothing.
        Wearable.getCapabilityClient(mContext).getCapability(mCapability, CapabilityClient.FILTER_REACHABLE).addOnSuccessListener(capabilityInfo -> {
            // With no matching node the data is dropped after a debug log; nothing is retried.
            if (capabilityInfo.getNodes().isEmpty()) {
                Logger.d(TAG, "send: no node with " + mCapability + " for " + path);
            }
            for (Node node : capabilityInfo.getNodes()) {
                Wearable.getMessageClient(mContext).sendMessage(node.getId(), path, bytes);
            }
        });
    }

    /**
     * Sends the phone's battery level, from the sticky battery broadcast, and returns it; null when
     * there is none.
     */
    public String sendBattery() {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null == battery) {
            return null;
        }
        // Integer percentage of level over scale, e.g. level 134 and scale 200 give 134*100/200 =
        // 67; missing extras default to level 0 and scale 100.
        String level = String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        send(PATH_BATTERY, level);
        return level;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String data = new String(messageEvent.getData(), StandardCharsets.UTF_8);
        if (PATH_REQUEST.equals(messageEvent.getPath())) {
            mListener.onDataRequested();
        } else if (PATH_WIDGET.equals(messageEvent.getPath())) {
            // For "18;80" this gives type 18 and values {"80"}; String.split drops trailing empty
            // parts, so "5;" gives no values, and a non-numeric first part makes parseInt throw.
            String[] parts = data.split(";");
            mListener.onWidgetValues(Integer.parseInt(parts[0]), Arrays.copyOfRange(parts, 1, parts.length));
        } else {
            Logger.d(TAG, "onMessageReceived: unknown path " + messageEvent.getPath());
        }
    }
}
