/*
 * Wraps one shared preferences file: reads and writes single ints, loads a preset string with
 * apply and writes the whole store back out with toString in the same KEY=value; form. The named
 * getters read fixed keys; most are switches where any nonzero value counts as on.
 */
package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.Map;
import java.util.TreeMap;

/**
 * The face's settings, saved on the phone: an int for each key of the preset strings, and the
 * face's driver name under DRIVER_NAME.
 */
public class BridgeConfig {
    private static final String TAG = "BridgeConfig";
    /**
     * The same file is used whatever face name is passed; mWfName only feeds getWfName.
     */
    private static final String PREFERENCES = "watchface_config";
    public static final String KEY_DRIVER_NAME = "DRIVER_NAME";

    private final SharedPreferences mPreferences;
    private final String mWfName;

    public BridgeConfig(Context context, String wfName) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mWfName = wfName;
    }

    public boolean isEmpty() {
        return mPreferences.getAll().isEmpty();
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public int getInt(String key) {
        // An unsaved key reads 0, so its switch is off.
        return mPreferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        // apply() writes to disk in the background, but a getInt right after already sees the new
        // value.
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Saves every KEY=value; pair of a preset string. DRIVER_NAME is saved as text; a pair with no
     * key or with another value that is no int is skipped.
     */
    public void apply(String settings) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // An empty piece, such as the one after a trailing ";", has no '=' and is skipped.
        for (String pair : settings.split(";")) {
            int equals = pair.indexOf('=');
            // -1 means no '=' and 0 an empty key, e.g. "=5" is skipped. Only the first '=' splits,
            // so "A=1=2" gives the value "1=2", which then fails to parse.
            if (equals <= 0) {
                continue;
            }
            String key = pair.substring(0, equals);
            String value = pair.substring(equals + 1);
            if (KEY_DRIVER_NAME.equals(key)) {
                editor.putString(key, value);
                continue;
            }
            try {
                // e.g. "NEEDLES=1" saves int 1; "A=" fails on the empty value and is only logged.
                editor.putInt(key, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                Logger.d(TAG, "apply: skipped " + pair);
            }
        }
        // All pairs go in one edit; keys absent from the string keep their old values.
        editor.apply();
    }

    /**
     * The whole config in the preset format, keys in alphabetical order.
     */
    @Override
    public String toString() {
        StringBuilder settings = new StringBuilder();
        // The TreeMap sorts the keys, e.g. B=2 and A=1 give "A=1;B=2;". DRIVER_NAME is written as
        // its text, so the output reads back through apply.
        for (Map.Entry<String, ?> entry : new TreeMap<>(mPreferences.getAll()).entrySet()) {
            settings.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
        }
        return settings.toString();
    }

    private boolean isOn(String key) {
        return getInt(key) != 0;
    }

    public String getWfName() {
        return mWfName;
    }

    public boolean getLockerActivated() {
        return isOn("LOCKER");
    }

    public int getAmbientFull() {
        return getInt("AMBIENT_FULL");
    }

    public boolean getNeedles() {
        return isOn("NEEDLES");
    }

    public boolean getNeedlesAmb() {
        return isOn("NEEDLESAMB");
    }

    public boolean getBrandName() {
        return isOn("BRAND_NAME");
    }

    public boolean getHideBattM() {
        return isOn("WIDGET_HIDE_BATTERY_M");
    }

    public boolean getHideBattW() {
        return isOn("WIDGET_HIDE_BATTERY_W");
    }

    public boolean getDisplaySecondDots() {
        return isOn("SECOND_DOTS");
    }

    public boolean getShortcutHide() {
        return isOn("SHORTCUT_HIDE");
    }

    public boolean getAmbientDeco() {
        return isOn("AMBIENT_DECO");
    }

    public int getSecondTimezone() {
        return getInt("TIMEZONE");
    }

    public boolean getLeadingZero() {
        return isOn("LEADING_ZERO");
    }

    public boolean getDigitalAmb() {
        return isOn("DIGITALAMB");
    }

    public boolean getTwelveMode() {
        return isOn("TWELVE_MODE");
    }

    public boolean getDateAmb() {
        return isOn("DATEAMB");
    }

    public boolean getSmallDate() {
        return isOn("SMALL_DATE");
    }

    public boolean getEuropeanDate() {
        return isOn("EUROPEAN_DATE");
    }

    public boolean getForcedUsDate() {
        return isOn("FORCED_US_DATE");
    }

    public boolean getBatteryAmb() {
        return isOn("BATTERYAMB");
    }

    public boolean getSmoothAnim() {
        // Only value 2 counts; 0 and 1 both give false.
        return getInt("INTERACTIV_MODE") == 2;
    }
}
