package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Canvas;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of a watch face painter. The host (the watch face service on the watch, the preview on the
 * phone) gives the surface, the ambient state and the time; the subclass draws.
 */
public abstract class AbstractWatchFacePainter {
    protected final Context mContext;
    protected final BridgeConfig mConfig;
    protected final boolean mIsWidget;
    protected final WidgetFormatter mWidgetFormatter = new WidgetFormatter();
    protected final WatchTime mTime = new WatchTime();
    protected final AtomicBoolean mDataReady = new AtomicBoolean(false);
    protected int mAmbientColor;
    protected int mWidth;
    protected int mHeight;
    protected float mScale;
    protected boolean mIsRound;
    protected boolean mLowBitAmbient;
    protected boolean mBurnIn;
    private boolean mAmbient;

    public AbstractWatchFacePainter(Context context, BridgeConfig config, boolean isWidget) {
        mContext = context;
        mConfig = config;
        mIsWidget = isWidget;
    }

    public boolean isInAmbientMode() {
        return mAmbient;
    }

    /**
     * Host: the surface has its size and shape. Sizes everything and drops the cached backgrounds.
     */
    public void setSurface(int width, int height, boolean isRound) {
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();
        setRound(isRound);
        needGenerateBackgroundAmbient();
        needGenerateBackgroundInteractive();
    }

    /**
     * Host: the screen properties that the watch reports.
     */
    public void setProperties(boolean lowBitAmbient, boolean burnInProtection) {
        mLowBitAmbient = lowBitAmbient;
        mBurnIn = burnInProtection;
    }

    public void setAmbientMode(boolean isAmbient) {
        mAmbient = isAmbient;
        updateForAmbientMode(isAmbient);
    }

    /**
     * Host: passes every saved setting to updateUiForKey, then drops the cached backgrounds so
     * that the next frame shows them.
     */
    public void applyConfig(IInteractiveAreaUser interactiveAreaUser) {
        for (Map.Entry<String, ?> entry : mConfig.getAll().entrySet()) {
            if (entry.getValue() instanceof Integer) {
                updateUiForKey(interactiveAreaUser, entry.getKey(), (Integer) entry.getValue());
            }
        }
        needGenerateBackgroundAmbient();
        needGenerateBackgroundInteractive();
    }

    public void setDataReady() {
        mDataReady.set(true);
    }

    public void draw(Canvas canvas, long timeMillis) {
        mTime.set(timeMillis);
        drawNow(canvas);
    }

    public void setRound(boolean isRound) {
        mIsRound = isRound;
    }

    /**
     * Returns whether the key changed what is drawn; no key is drawn here.
     */
    public boolean updateUiForKey(IInteractiveAreaUser interactiveAreaUser, String configKey, int configValue) {
        return false;
    }

    protected abstract float getScale();

    public abstract void changeSurface();

    public abstract void updateForAmbientMode(boolean isAmbient);

    public abstract void needGenerateBackgroundAmbient();

    public abstract void needGenerateBackgroundInteractive();

    protected abstract void drawNow(Canvas canvas);
}
