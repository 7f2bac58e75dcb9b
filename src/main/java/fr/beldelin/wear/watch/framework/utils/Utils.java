package fr.beldelin.wear.watch.framework.utils;

import android.graphics.Paint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    public static float getWidthFromString(String text, Paint paint) {
        return paint.measureText(text);
    }

    /**
     * Today's date with its day name: short names when small, the day of the month before the
     * month when european, after it when forcedUs, else in the order of the default locale.
     */
    public static String getFullWatchDate(boolean small, boolean european, boolean forcedUs) {
        Locale locale = Locale.getDefault();
        String localePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale)).toPattern();
        boolean dayFirst = european || (!forcedUs && localePattern.indexOf('d') < localePattern.indexOf('M'));
        String day = small ? "EEE" : "EEEE";
        String month = small ? "MMM" : "MMMM";
        String pattern = dayFirst ? day + " d " + month : day + " " + month + " d";
        return new SimpleDateFormat(pattern, locale).format(new Date());
    }
}
