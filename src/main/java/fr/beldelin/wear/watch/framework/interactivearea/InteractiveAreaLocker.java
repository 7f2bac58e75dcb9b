/*
 * Draws the locker drawable as a square centred on the point set by setAreaParameters, which must
 * run before display; until then, the size is 0.
 */
package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.R;

/**
 * The locker's icon, drawn where a tap locks the face's shortcuts on the watch.
 */
public class InteractiveAreaLocker {
    private final Bitmap mIcon;
    private float mPosX;
    private float mPosY;
    private float mSize;

    public InteractiveAreaLocker(Context context, String key) {
        mIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.locker)).getBitmap();
    }

    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor) {
        mPosX = x;
        mPosY = y;
        // The side comes from the icon's width only, e.g. width 40, scale 1.5 and factor 0.5 give
        // 30, drawn 15 either side of the centre.
        mSize = mIcon.getWidth() * scale * iconFactor;
    }

    public void display(Canvas canvas, Paint paint) {
        canvas.drawBitmap(mIcon, null, new RectF(mPosX - mSize / 2f, mPosY - mSize / 2f, mPosX + mSize / 2f, mPosY + mSize / 2f), paint);
    }
}
