package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;

/**
 * A complication: its type says what it shows (0 weather, 1 phone battery, 7 none, 10 distance,
 * 11 heart rate, 18 watch battery), its bridge data holds the current values.
 */
public class InteractiveAreaWidget {
    public static final int TYPE_WEATHER = 0;
    public static final int TYPE_BATTERY_MOBILE = 1;
    public static final int TYPE_NONE = 7;
    public static final int TYPE_DISTANCE = 10;
    public static final int TYPE_HEART = 11;
    public static final int TYPE_BATTERY_WATCH = 18;

    private final Context mContext;
    /**
     * Starts at -1, outside every type, so the constructor's setType is never skipped, even for
     * type 0, and bridge data always exists.
     */
    private int mType = -1;
    private BridgeData mBridgeData;
    private Bitmap mIcon;
    private float mPosX;
    private float mPosY;
    private float mScale;
    private float mIconFactor;
    private float mRangeSize;
    private int mIconX;
    private int mIconY;
    private int mTextX;
    private int mTextY;

    public InteractiveAreaWidget(Context context, IInteractiveAreaUser interactiveAreaUser, String key, int type, PathGiver pathGiver) {
        mContext = context;
        setType(type);
    }

    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor) {
        // Passes a range size of 0.
        setAreaParameters(x, y, scale, touchSize, iconFactor, 0, 0);
    }

    /**
     * Centre, scale and icon factor; the arc of a ranged type is drawn rangeSize reference px out.
     */
    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor, float rangeSize, float fullPictureSize) {
        mPosX = x;
        mPosY = y;
        mScale = scale;
        mIconFactor = iconFactor;
        mRangeSize = rangeSize;
    }

    /**
     * Offsets in reference px from the centre: the icon's, then the text's.
     */
    public void setIconDisplayOffset(int iconX, int iconY, int textX, int textY) {
        mIconX = iconX;
        mIconY = iconY;
        mTextX = textX;
        mTextY = textY;
    }

    public float getPosX() {
        return mPosX;
    }

    public float getPosY() {
        return mPosY;
    }

    public int getType() {
        return mType;
    }

    /**
     * A new type starts with no values.
     */
    public void setType(int type) {
        // Re-setting the same type keeps the current values, so re-applying the config does not
        // blank a widget.
        if (type == mType) {
            return;
        }
        mType = type;
        // isRanged reads mType, so mType must be updated first; only the two battery types get a
        // BridgeBattery.
        mBridgeData = isRanged() ? new BridgeBattery() : new BridgeData();
        int icon = type == TYPE_WEATHER ? R.drawable.widget_weather : type == TYPE_DISTANCE ? R.drawable.widget_distance : type == TYPE_HEART ? R.drawable.widget_heart : 0;
        // Other types have no icon.
        mIcon = icon == 0 ? null : ((BitmapDrawable) mContext.getResources().getDrawable(icon)).getBitmap();
    }

    public boolean isNone() {
        return mType == TYPE_NONE;
    }

    public boolean isRanged() {
        return mType == TYPE_BATTERY_MOBILE || mType == TYPE_BATTERY_WATCH;
    }

    public BridgeData getBridgeData() {
        return mBridgeData;
    }

    public String getAsText(WidgetFormatter formatter) {
        String[] values = mBridgeData.getValues();
        // With no values yet, the text is empty and the formatter is not called.
        return values.length == 0 ? "" : formatter.format(mType, values);
    }

    public void display(Canvas canvas, WidgetFormatter formatter, boolean interactive, Paint textPaint, Paint picturePaint, Paint rangeBackPaint, Paint rangeFrontPaint) {
        if (isRanged()) {
            // The arc sits 5 reference px inside rangeSize, e.g. rangeSize 25 and scale 2 give a
            // radius of 40.
            float radius = (mRangeSize - 5) * mScale;
            RectF oval = new RectF(mPosX - radius, mPosY - radius, mPosX + radius, mPosY + radius);
            // The background is a full circle starting at 12 o'clock.
            canvas.drawArc(oval, -90, 360, false, rangeBackPaint);
            // 3.6 degrees per percent, e.g. 50 gives 180; the unknown level -1 is clamped to 0, so
            // no arc is drawn.
            canvas.drawArc(oval, -90, Math.max(0, ((BridgeBattery) mBridgeData).getLevel()) * 3.6f, false, rangeFrontPaint);
        }
        // The icon is drawn only in interactive mode and only for types that have one.
        if (interactive && null != mIcon) {
            float halfWidth = mIcon.getWidth() * mIconFactor * mScale / 2f;
            float halfHeight = mIcon.getHeight() * mIconFactor * mScale / 2f;
            float x = mPosX + mIconX * mScale;
            float y = mPosY + mIconY * mScale;
            canvas.drawBitmap(mIcon, null, new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight), picturePaint);
        }
        // The text is drawn every time, at its own offset scaled like the icon's.
        canvas.drawText(getAsText(formatter), mPosX + mTextX * mScale, mPosY + mTextY * mScale, textPaint);
    }
}
