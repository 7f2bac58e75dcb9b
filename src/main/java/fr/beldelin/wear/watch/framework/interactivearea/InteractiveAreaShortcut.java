package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Paint;

import fr.beldelin.wear.watch.framework.R;

/**
 * A shortcut in a corner of the face; its type (an index of R.array.shortcut_labels) is what a tap
 * there opens on the watch. Type 0 is no shortcut.
 */
public class InteractiveAreaShortcut {
    private final String[] mLabels;
    private int mType;

    public InteractiveAreaShortcut(Context context, String key, String pref, int type) {
        mLabels = context.getResources().getStringArray(R.array.shortcut_labels);
        mType = type;
    }

    /**
     * The tap area; taps are taken on the watch, not here, and the label goes along the path given
     * to displayAsTextOnPath, so nothing of it is kept.
     */
    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor) {
    }

    public void setType(int type) {
        mType = type;
    }

    public void displayAsTextOnPath(Canvas canvas, Path path, float hOffset, float vOffset, Paint paint) {
        if (mType != 0) {
            canvas.drawTextOnPath(mLabels[mType], path, hOffset, vOffset, paint);
        }
    }
}
