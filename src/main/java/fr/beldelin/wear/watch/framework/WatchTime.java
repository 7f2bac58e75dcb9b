/*
 * Keeps one Calendar that set moves to each frame's instant. The getters read that instant's
 * fields in the default time zone, so set must come first.
 */
package fr.beldelin.wear.watch.framework;

import java.util.Calendar;

/**
 * The time a frame is drawn at, in the default time zone.
 */
public class WatchTime {
    private final Calendar mCalendar = Calendar.getInstance();

    public void set(long timeMillis) {
        mCalendar.setTimeInMillis(timeMillis);
    }

    public int getHours() {
        // 0 to 23, whatever the 12-hour setting.
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return mCalendar.get(Calendar.MINUTE);
    }

    public int getSeconds() {
        return mCalendar.get(Calendar.SECOND);
    }

    public int getMilliSeconds() {
        return mCalendar.get(Calendar.MILLISECOND);
    }
}
