package fr.beldelin.wear.watch.framework.bridge;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A battery: its one value is the level in percent, shown by the picture of the array that stands
 * for that level (the first for 0, the last for 100).
 */
public class BridgeBattery extends BridgeData {
    private TypedArray mBitmapArray;
    private int mLevel = -1;

    @Override
    public void setValues(String... values) {
        super.setValues(values);
        mLevel = Integer.parseInt(values[0]);
    }

    /**
     * The level in percent, -1 while unknown.
     */
    public int getLevel() {
        return mLevel;
    }

    public void setBitmapArray(TypedArray bitmapArray) {
        mBitmapArray = bitmapArray;
    }

    public Bitmap getBitmapBattery() {
        if (null == mBitmapArray || mLevel < 0) {
            return null;
        }
        int index = Math.round(Math.min(mLevel, 100) * (mBitmapArray.length() - 1) / 100f);
        return ((BitmapDrawable) mBitmapArray.getDrawable(index)).getBitmap();
    }
}
