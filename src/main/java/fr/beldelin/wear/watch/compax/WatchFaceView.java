package fr.beldelin.wear.watch.compax;

import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

/**
 * The live preview: the face's painter with the saved settings at the current time, redrawn every
 * second.
 */
public class WatchFaceView extends View implements IInteractiveAreaUser, PathGiver {
    private final WatchFacePainter mPainter;
    private final SparseArray<String[]> mValues = new SparseArray<>();

    public WatchFaceView(Context context) {
        super(context);
        BridgeConfig config = new BridgeConfig(context, ((AbstractMobileApplication) context.getApplicationContext()).getAppNameWF());
        mPainter = new WatchFacePainter(context, this, this, config, false);
        applyConfig();
    }

    /**
     * Shows the saved settings: the painter takes each one and the widgets get back the values of
     * their, maybe new, types.
     */
    public void applyConfig() {
        mPainter.applyConfig(this);
        for (int i = 0; i < mValues.size(); i++) {
            setValues(mValues.keyAt(i), mValues.valueAt(i));
        }
        invalidate();
    }

    /**
     * Shows the values of a widget type in every widget of that type.
     */
    public void setValues(int type, String... values) {
        mValues.put(type, values);
        for (InteractiveAreaWidget widget : new InteractiveAreaWidget[]{mPainter.mWBatteryWatch, mPainter.mWBatteryMobile, mPainter.mWidgetLeft, mPainter.mWidgetCenter, mPainter.mWidgetRight}) {
            if (widget.getType() == type) {
                widget.getBridgeData().setValues(values);
            }
        }
        invalidate();
    }

    public void setDataReady() {
        mPainter.setDataReady();
        invalidate();
    }

    public WatchFacePainter getPainter() {
        return mPainter;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        mPainter.setSurface(width, height, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        mPainter.draw(canvas, now);
        postInvalidateDelayed(1000 - now % 1000);
    }

    @Override
    public void computeWatchFaceStyle() {
        invalidate();
    }
}
