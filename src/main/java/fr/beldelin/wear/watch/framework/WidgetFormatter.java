package fr.beldelin.wear.watch.framework;

import android.util.SparseArray;

/**
 * Formats a widget's values with the format added for its type, "%s" when none was added.
 */
public class WidgetFormatter {
    private final SparseArray<String> mFormats = new SparseArray<>();

    public void addFormatter(int type, String format) {
        mFormats.put(type, format);
    }

    public String format(int type, String[] values) {
        return String.format(mFormats.get(type, "%s"), (Object[]) values);
    }
}
