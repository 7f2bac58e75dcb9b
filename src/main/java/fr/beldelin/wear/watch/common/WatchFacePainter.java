/*
 * Paints a complete watch face onto a Canvas. It first draws a background bitmap cached per mode,
 * then the digital time with an optional second time zone, the date, second dots, watch and phone
 * battery gauges, three dial complications, curved corner shortcut labels, a locker and the analog
 * hands. Every position is written on a 600-unit design grid and multiplied by mScale. The
 * constructor builds the paints and loads the hand bitmaps; changeSurface and setRound then scale
 * bitmaps, size strokes and text, and place the touch areas, and both must run before drawNow.
 * updateUiForKey and updateForAmbientMode retint the shared paints, while drawNow rebuilds a
 * background only when its cache is null: at first use, or after needGenerateBackgroundAmbient or
 * needGenerateBackgroundInteractive has dropped it.
 */
package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Extends the framework painter, from which it inherits mWidth, mHeight, mScale, mTime, mConfig,
 * mDataReady, mContext, mIsRound, mIsWidget and the ambient flags read throughout; this class adds
 * the face layout and the paints that draw it.
 */
public class WatchFacePainter extends AbstractWatchFacePainter {
    private static final String TAG = "WatchFacePainter";

    /**
     * Both sizes are handed, together with mScale, TOUCH_AREA_SIZE and ICON_FACTOR, to each
     * complication's setAreaParameters in changeSurface.
     */
    public static final float WIDGET_RANGE_COMPLICATION_SIZE = 50;
    public static final float WIDGET_FULL_PICTURE_SIZE = 50;
    public static final float ICON_FACTOR = 0.5f;
    /**
     * Dial indexes passed to newComplication for the left, center and right complications.
     */
    public static final int LEFT_DIAL_COMPLICATION = 0;
    public static final int CENTER_DIAL_COMPLICATION = 1;
    public static final int RIGHT_DIAL_COMPLICATION = 2;
    public static final int TOUCH_AREA_SIZE = 40;

    /**
     * Index into the bg_arrays resource that changeSurface and generateBackground use to pick the
     * background image; a BACKGROUND_IDX key changes it.
     */
    private int mBgIdx = 0;
    /**
     * When true (BACKGROUND_SW set to 1), generateBackground skips the background image, so only
     * the mBackgroundPaint fill shows under the overlay.
     */
    private boolean mBgIsPlainColor = false;
    private int mBgPlainColor = Color.BLACK;
    private int mInteractiveColor;
    /**
     * Set when BACKGROUND_IDX brings a new index; generateBackground then recycles
     * mBgScaledBitmap, reloads it from the new index and clears the flag.
     */
    private boolean mNeedRecycleBg = false;

    /**
     * Bitmaps resized by mScale. changeSurface fills most of them and setRound fills
     * mBg2ScaledBitmap; the drawing code reads them without null checks, which is why those two
     * methods must run first.
     */
    private Bitmap mBgScaledBitmap;
    private Bitmap mBg2ScaledBitmap;
    private Bitmap mHoursScaledBitmap;
    private Bitmap mMinutesScaledBitmap;
    private Bitmap mHoursAScaledBitmap;
    private Bitmap mMinutesAScaledBitmap;
    private Bitmap mHoursShScaledBitmap;
    private Bitmap mMinutesShScaledBitmap;
    private Bitmap mWatchSmallScaledBitmap;
    private Bitmap mPhoneSmallScaledBitmap;

    /**
     * Unscaled hand bitmaps loaded once in the constructor and rescaled by changeSurface for each
     * surface. The A pair is drawn only in ambient mode. The Sh pair is drawn offset under the
     * colored hands.
     */
    private Bitmap mHoursBitmap;
    private Bitmap mMinutesBitmap;
    private Bitmap mHoursABitmap;
    private Bitmap mMinutesABitmap;
    private Bitmap mHoursShBitmap;
    private Bitmap mMinutesShBitmap;

    private int mElementsColor;
    private int mInteractiveBlendBgColor;
    private int mDigitalTextColor;
    private int mWidgetTextColor;

    /**
     * Ring paints passed to each complication's display call, the uncolored one before the colored
     * one. The uncolored paint is the same color as the colored one, with its alpha masked by
     * 0x88.
     */
    private Paint mTickColoredBattBigPaint;
    private Paint mTickUnColoredBattBigPaint;

    private Typeface mRegularFont;
    private Typeface mBoldFont;

    private Paint mBackgroundPaint;
    private Paint mBlenderBgPaint;
    private Paint mNeedlesPaint;
    private Paint mNeedlesSecPaint;
    private Paint mNeedlesColoredPaint;
    private Paint mBackgroundDigitalPaint;

    private Paint mTickSmallPaint;
    private Paint mTickVerySmallPaint;
    private Paint mTickCadranVerySmallPaint;
    private Paint mTickCadranSmallPaint;
    private Paint mTickCadranBigPaint;

    private Paint mWidgetTextPaint;
    private Paint mCandranTextPaint;
    private Paint mTextBatteryPaint;

    private Paint mDigitalHourPaint;
    private Paint mDigitalMinutesPaint;
    private Paint mDigitalSecondsPaint;

    private Paint mWidgetPicPaint;
    private Paint mBattPicPaint;

    private Paint mDatePaint;
    private Paint mTzPaint;

    private Paint mTitlePaint;
    private Paint mSecondTitlePaint;
    private Paint mShortcutPaint;

    private Paint mSecondPaint;
    private Paint mSecondSubPaint;
    private Paint mSubDataPaint;

    /**
     * Cached full-screen backgrounds, one per mode. A null value makes drawNow rebuild that one
     * through generateBackground on its next frame.
     */
    private Bitmap mGenBgAmbient;
    private Bitmap mGenBgInteractive;

    public InteractiveAreaWidget mWBatteryWatch;
    public InteractiveAreaWidget mWBatteryMobile;
    public InteractiveAreaWidget mWidgetLeft;
    public InteractiveAreaWidget mWidgetCenter;
    public InteractiveAreaWidget mWidgetRight;

    public InteractiveAreaShortcut mShortcutTLeft;
    public InteractiveAreaShortcut mShortcutTRight;
    public InteractiveAreaShortcut mShortcutBLeft;
    public InteractiveAreaShortcut mShortcutBRight;

    public InteractiveAreaLocker mLocker;

    /**
     * Loads the hand bitmaps and fonts, creates every paint with its starting color, and then
     * creates the battery widgets, complications, shortcuts and locker. Values that depend on the
     * surface size stay unset until changeSurface and setRound run: stroke widths, text sizes,
     * scaled bitmaps and area positions.
     */
    public WatchFacePainter(Context context, IInteractiveAreaUser interactiveAreaUser, PathGiver pathGiver, BridgeConfig config, boolean isWidget) {
        super(context, config, isWidget);

        // Formatter keys are widget types: the watch and mobile battery widgets below, the
        // weather that the left complication starts with, and the distance.
        mWidgetFormatter.addFormatter(InteractiveAreaWidget.TYPE_BATTERY_MOBILE, "%s");
        mWidgetFormatter.addFormatter(InteractiveAreaWidget.TYPE_BATTERY_WATCH, "%s");
        mWidgetFormatter.addFormatter(InteractiveAreaWidget.TYPE_WEATHER, "%s\u00b0%s");
        mWidgetFormatter.addFormatter(InteractiveAreaWidget.TYPE_DISTANCE, "%s%s");

        Resources resources = mContext.getResources();

        // Each cast requires the drawable resource to be a BitmapDrawable; the raw bitmaps are
        // kept so that changeSurface can rescale them from full size each time.
        mHoursBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.hour1)).getBitmap();
        mMinutesBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.minute1)).getBitmap();

        mHoursABitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.hour1a)).getBitmap();
        mMinutesABitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.minute1a)).getBitmap();

        mHoursShBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.hour1sh)).getBitmap();
        mMinutesShBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.minute1sh)).getBitmap();

        // Every recoloring helper uses this white for ambient mode, unless getAmbientFull()
        // returns 2.
        mAmbientColor = Color.WHITE;

        mElementsColor = resources.getColor(R.color.red400_color_widgets_border);

        // White is also the value that makes setBgBlenderColor remove the blend filter, matching
        // the filter-free state that mBlenderBgPaint starts with.
        mInteractiveBlendBgColor = Color.WHITE;
        mDigitalTextColor = Color.WHITE;
        mWidgetTextColor = Color.WHITE;

        mTickColoredBattBigPaint = new Paint();
        mTickColoredBattBigPaint.setAntiAlias(true);
        mTickColoredBattBigPaint.setStyle(Paint.Style.STROKE);
        mTickColoredBattBigPaint.setColor(mElementsColor);

        mTickUnColoredBattBigPaint = new Paint(mTickColoredBattBigPaint);
        // The mask keeps the RGB channels and ANDs the alpha with 0x88, so an opaque color such as
        // 0xFFFFFFFF becomes 0x88FFFFFF; setElementsColor applies the same mask again on every
        // recolor.
        mTickUnColoredBattBigPaint.setColor(0x88FFFFFF & mElementsColor);

        mRegularFont = Typeface.createFromAsset(resources.getAssets(), "Roboto-Regular.ttf");
        mBoldFont = Typeface.createFromAsset(resources.getAssets(), "Roboto-Bold.ttf");
        // The light font stays local because only the minute and second paints below use it.
        Typeface lightFont = Typeface.createFromAsset(resources.getAssets(), "Roboto-Light.ttf");

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        mBlenderBgPaint = new Paint();
        mBlenderBgPaint.setFilterBitmap(true);

        mNeedlesPaint = new Paint();
        mNeedlesPaint.setAntiAlias(true);
        mNeedlesPaint.setFilterBitmap(true);

        mNeedlesSecPaint = new Paint();
        mNeedlesSecPaint.setAntiAlias(true);
        mNeedlesSecPaint.setFilterBitmap(true);
        // LightingColorFilter(color, 0) multiplies every channel of a drawn bitmap by that color.
        // White areas of the hand and battery-level bitmaps take the elements color, and black
        // stays black.
        mNeedlesSecPaint.setColorFilter(new LightingColorFilter(mElementsColor, 0));

        // This copy shares the seconds paint's filter; setElementsColor later hands both paints
        // one new filter together.
        mNeedlesColoredPaint = new Paint(mNeedlesSecPaint);

        mBackgroundDigitalPaint = new Paint();
        mBackgroundDigitalPaint.setFilterBitmap(true);
        // mInteractiveColor has not been assigned yet, so this filter multiplies by 0 until a
        // BG_COLOR value makes setBgColor replace it.
        mBackgroundDigitalPaint.setColorFilter(new LightingColorFilter(mInteractiveColor, 0));

        mTickSmallPaint = new Paint();
        mTickSmallPaint.setColor(mElementsColor);
        mTickSmallPaint.setAntiAlias(true);
        mTickSmallPaint.setStyle(Paint.Style.STROKE);

        mTickVerySmallPaint = new Paint(mTickSmallPaint);
        // Small outer ticks start light gray instead of the elements color; updateForAmbientMode
        // switches them between the ambient color and light gray.
        mTickVerySmallPaint.setColor(Color.LTGRAY);

        mTickCadranVerySmallPaint = new Paint(mTickSmallPaint);
        // Subdial ticks follow the widget text color, not the elements color, so setWidgetsColor
        // recolors them along with the widget text.
        mTickCadranVerySmallPaint.setColor(mWidgetTextColor);
        mTickCadranVerySmallPaint.setStyle(Paint.Style.FILL);

        mTickCadranSmallPaint = new Paint(mTickSmallPaint);
        mTickCadranSmallPaint.setColor(mWidgetTextColor);
        mTickCadranSmallPaint.setStyle(Paint.Style.FILL);

        mTickCadranBigPaint = new Paint();
        mTickCadranBigPaint.setColor(mElementsColor);
        mTickCadranBigPaint.setAntiAlias(true);
        mTickCadranBigPaint.setStyle(Paint.Style.STROKE);

        mWidgetTextPaint = new Paint();
        mWidgetTextPaint.setStyle(Paint.Style.FILL);
        mWidgetTextPaint.setColor(mWidgetTextColor);
        mWidgetTextPaint.setAntiAlias(true);
        mWidgetTextPaint.setTypeface(mBoldFont);
        mWidgetTextPaint.setTextAlign(Paint.Align.CENTER);

        // Same style as the widget text paint; changeSurface gives it its own text size, which the
        // subdial label uses.
        mCandranTextPaint = new Paint(mWidgetTextPaint);

        mTextBatteryPaint = new Paint();
        mTextBatteryPaint.setStyle(Paint.Style.FILL);
        mTextBatteryPaint.setColor(mWidgetTextColor);
        mTextBatteryPaint.setAntiAlias(true);
        mTextBatteryPaint.setTextAlign(Paint.Align.CENTER);
        mTextBatteryPaint.setTypeface(mBoldFont);

        mDigitalHourPaint = new Paint();
        mDigitalHourPaint.setStyle(Paint.Style.FILL);
        mDigitalHourPaint.setColor(mDigitalTextColor);
        mDigitalHourPaint.setAntiAlias(true);
        mDigitalHourPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalHourPaint.setTypeface(mBoldFont);

        // Minutes and seconds keep the hour paint's color and left alignment but switch to the
        // light font; drawNow places them to the right of the hour digits.
        mDigitalMinutesPaint = new Paint(mDigitalHourPaint);
        mDigitalMinutesPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalMinutesPaint.setTypeface(lightFont);

        mDigitalSecondsPaint = new Paint(mDigitalHourPaint);
        mDigitalSecondsPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalSecondsPaint.setTypeface(lightFont);

        // The two icon paints start with separate filters of the same color; setWidgetsColor later
        // gives them one shared filter.
        LightingColorFilter widgetColorFilter = new LightingColorFilter(mWidgetTextColor, 0);
        mWidgetPicPaint = new Paint();
        mWidgetPicPaint.setFilterBitmap(true);
        mWidgetPicPaint.setColorFilter(widgetColorFilter);

        LightingColorFilter battColorFilter = new LightingColorFilter(mWidgetTextColor, 0);
        mBattPicPaint = new Paint();
        mBattPicPaint.setFilterBitmap(true);
        mBattPicPaint.setColorFilter(battColorFilter);

        mDatePaint = new Paint();
        mDatePaint.setStyle(Paint.Style.FILL);
        mDatePaint.setColor(mDigitalTextColor);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTextAlign(Paint.Align.CENTER);
        mDatePaint.setTypeface(mRegularFont);

        // Copies the date paint, so the second-zone line matches the date's font and color.
        mTzPaint = new Paint(mDatePaint);
        mTzPaint.setTextAlign(Paint.Align.CENTER);

        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setColor(Color.GRAY);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTypeface(mBoldFont);

        // Both copies start gray and bold like the title. The shortcut one goes back to gray each
        // time the face leaves ambient mode.
        mSecondTitlePaint = new Paint(mTitlePaint);

        mShortcutPaint = new Paint(mTitlePaint);

        mSecondPaint = new Paint();
        mSecondPaint.setColor(mDigitalTextColor);
        mSecondPaint.setAntiAlias(true);
        mSecondPaint.setStyle(Paint.Style.FILL);

        mSecondSubPaint = new Paint(mSecondPaint);
        // 0x44-alpha version of the digital text color. White gives 0x44FFFFFF, and
        // generateBackground uses it for the faint dot ring under the live second dots.
        mSecondSubPaint.setColor(0x44FFFFFF & mDigitalTextColor);

        mSubDataPaint = new Paint(mSecondPaint);
        // Translucent black (alpha 0xAA) discs that generateBackground draws behind the battery
        // gauges and complications.
        mSubDataPaint.setColor(0xAA000000);


        // Each battery bridge receives a TypedArray of level pictures; drawNow asks it for the
        // current picture through getBitmapBattery and skips drawing when it returns null.
        mWBatteryWatch = newWidget(interactiveAreaUser, "BATT_WATCH", InteractiveAreaWidget.TYPE_BATTERY_WATCH, pathGiver);
        ((BridgeBattery) mWBatteryWatch.getBridgeData()).setBitmapArray(resources.obtainTypedArray(R.array.battw_arrays));
        mWBatteryMobile = newWidget(interactiveAreaUser, "BATT_MOBILE", InteractiveAreaWidget.TYPE_BATTERY_MOBILE, pathGiver);
        ((BridgeBattery) mWBatteryMobile.getBridgeData()).setBitmapArray(resources.obtainTypedArray(R.array.battm_arrays));
        // Left, center and right start as weather, none and heart rate. updateUiForKey changes
        // them later, but only when this painter is not a widget.
        mWidgetLeft = newComplication(interactiveAreaUser, "WIDGET_LEFT", InteractiveAreaWidget.TYPE_WEATHER, LEFT_DIAL_COMPLICATION, pathGiver);
        mWidgetCenter = newComplication(interactiveAreaUser, "WIDGET_CENTER", InteractiveAreaWidget.TYPE_NONE, CENTER_DIAL_COMPLICATION, pathGiver);
        mWidgetRight = newComplication(interactiveAreaUser, "WIDGET_RIGHT", InteractiveAreaWidget.TYPE_HEART, RIGHT_DIAL_COMPLICATION, pathGiver);
        // The last argument is each shortcut's starting type. The matching SHORTCUT_* key in
        // updateUiForKey replaces it.
        mShortcutTLeft = newShortcut("SHORTCUT_TLEFT", "CUSTOM_SHORTCUT_VALUE0", 0);
        mShortcutTRight = newShortcut("SHORTCUT_TRIGHT", "CUSTOM_SHORTCUT_VALUE1", 4);
        mShortcutBLeft = newShortcut("SHORTCUT_BLEFT", "CUSTOM_SHORTCUT_VALUE2", 3);
        mShortcutBRight = newShortcut("SHORTCUT_BRIGHT", "CUSTOM_SHORTCUT_VALUE3", 8);
        mLocker = new InteractiveAreaLocker(mContext, "KEY_LOCKER");
    }

    /**
     * Factory hooks that the constructor calls to create each area. Because they are protected, a
     * subclass can override them to return different area objects.
     */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser interactiveAreaUser, String key, int type, int dial, PathGiver pathGiver) {
        return new InteractiveAreaWidget(mContext, interactiveAreaUser, key, type, pathGiver);
    }

    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser interactiveAreaUser, String key, int type, PathGiver pathGiver) {
        return new InteractiveAreaWidget(mContext, interactiveAreaUser, key, type, pathGiver);
    }

    protected InteractiveAreaShortcut newShortcut(String key, String pref, int type) {
        return new InteractiveAreaShortcut(mContext, key, pref, type);
    }

    @Override
    protected float getScale() {
        // Maps the 600-unit design grid to pixels. For a 400 px wide surface this gives 0.667, and
        // 300 design units times that is 200 px, the horizontal middle.
        return (mWidth / 600.f);
    }


    @Override
    public void changeSurface() {
        Resources resources = mContext.getResources();

        // The locker sits at the horizontal middle, 430 design units down. Its icon factor is 0.8,
        // where every other area uses ICON_FACTOR 0.5.
        mLocker.setAreaParameters(mWidth / 2.f, 430.f * mScale, mScale, TOUCH_AREA_SIZE, 0.8f);
        mWBatteryMobile.setAreaParameters(382.f * mScale, 436.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        mWBatteryWatch.setAreaParameters(219.f * mScale, 436.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        mWidgetLeft.setAreaParameters(196.f * mScale, 185.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_RANGE_COMPLICATION_SIZE, WIDGET_FULL_PICTURE_SIZE);
        mWidgetCenter.setAreaParameters(300.f * mScale, 153.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_RANGE_COMPLICATION_SIZE, WIDGET_FULL_PICTURE_SIZE);
        mWidgetRight.setAreaParameters(405.f * mScale, 185.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_RANGE_COMPLICATION_SIZE, WIDGET_FULL_PICTURE_SIZE);

        // The same icon offsets go to all three complications so that their icons and text line up
        // at equal heights.
        mWidgetLeft.setIconDisplayOffset(0, -20, 0, 30);
        mWidgetCenter.setIconDisplayOffset(0, -20, 0, 30);
        mWidgetRight.setIconDisplayOffset(0, -20, 0, 30);

        // The (int) casts truncate. With mScale 0.667, a 90 px wide hand bitmap becomes 60 px and
        // an 89 px one becomes 59 px.
        mHoursScaledBitmap = Bitmap.createScaledBitmap(mHoursBitmap, (int) (mHoursBitmap.getWidth() * mScale), (int) (mHoursBitmap.getHeight() * mScale), true);
        mHoursAScaledBitmap = Bitmap.createScaledBitmap(mHoursABitmap, (int) (mHoursABitmap.getWidth() * mScale), (int) (mHoursABitmap.getHeight() * mScale), true);
        mHoursShScaledBitmap = Bitmap.createScaledBitmap(mHoursShBitmap, (int) (mHoursShBitmap.getWidth() * mScale), (int) (mHoursShBitmap.getHeight() * mScale), true);

        mMinutesScaledBitmap = Bitmap.createScaledBitmap(mMinutesBitmap, (int) (mMinutesBitmap.getWidth() * mScale), (int) (mMinutesBitmap.getHeight() * mScale), true);
        mMinutesAScaledBitmap = Bitmap.createScaledBitmap(mMinutesABitmap, (int) (mMinutesABitmap.getWidth() * mScale), (int) (mMinutesABitmap.getHeight() * mScale), true);
        mMinutesShScaledBitmap = Bitmap.createScaledBitmap(mMinutesShBitmap, (int) (mMinutesShBitmap.getWidth() * mScale), (int) (mMinutesShBitmap.getHeight() * mScale), true);

        Bitmap bitmapWatch = ((BitmapDrawable) resources.getDrawable(R.drawable.smallwatch)).getBitmap();
        Bitmap bitmapPhone = ((BitmapDrawable) resources.getDrawable(R.drawable.smallphone)).getBitmap();
        mWatchSmallScaledBitmap = Bitmap.createScaledBitmap(bitmapWatch, (int) (bitmapWatch.getWidth() * mScale), (int) (bitmapWatch.getHeight() * mScale), true);
        mPhoneSmallScaledBitmap = Bitmap.createScaledBitmap(bitmapPhone, (int) (bitmapPhone.getWidth() * mScale), (int) (bitmapPhone.getHeight() * mScale), true);

        // The drawable is read before recycle() because a TypedArray must not be read after it is
        // recycled; generateBackground repeats this load when it finds the scaled background
        // missing.
        TypedArray background_array = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
        BitmapDrawable backgroundDrawable = (BitmapDrawable) background_array.getDrawable(mBgIdx);
        background_array.recycle();
        Bitmap bgFull = backgroundDrawable.getBitmap();
        mBgScaledBitmap = Bitmap.createScaledBitmap(bgFull, (int) (bgFull.getWidth() * mScale), (int) (bgFull.getHeight() * mScale), true);

        // Stroke widths scale with mScale so that the rings, ticks and second dots keep their
        // design thickness; for example, the battery rings are 10 design units wide.
        mTickCadranBigPaint.setStrokeWidth(4.f * mScale);
        mTickSmallPaint.setStrokeWidth(2 * mScale);
        mTickCadranSmallPaint.setStrokeWidth(2 * mScale);
        mTickVerySmallPaint.setStrokeWidth(1 * mScale);
        mTickCadranVerySmallPaint.setStrokeWidth(1 * mScale);
        mTickColoredBattBigPaint.setStrokeWidth(10 * mScale);
        mTickUnColoredBattBigPaint.setStrokeWidth(10 * mScale);
        mSecondPaint.setStrokeWidth(6 * mScale);
        mSecondSubPaint.setStrokeWidth(6 * mScale);

        // Text sizes scale from a 320 px reference rather than the 600-unit grid. A 400 px surface
        // gives a ratio of 1.25, so a 20 px dimension becomes 25 px.
        float ratio = (mWidth / 320f);
        Logger.d(TAG, "changeSurface: ratio = " + ratio);

        mDigitalSecondsPaint.setTextSize(resources.getDimension(R.dimen.mDigitalSecondsPaint) * ratio);
        mTextBatteryPaint.setTextSize(resources.getDimension(R.dimen.mTextBatteryPaint) * ratio);
        mDigitalMinutesPaint.setTextSize(resources.getDimension(R.dimen.mDigitalMinutesPaint) * ratio);
        mDigitalHourPaint.setTextSize(resources.getDimension(R.dimen.mDigitalHourPaint) * ratio);
        mDatePaint.setTextSize(resources.getDimension(R.dimen.mDatePaint) * ratio);
        mTzPaint.setTextSize(resources.getDimension(R.dimen.mTzPaint) * ratio);
        mWidgetTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint) * ratio);
        mCandranTextPaint.setTextSize(resources.getDimension(R.dimen.mCandranTextPaint) * ratio);
        mTitlePaint.setTextSize(resources.getDimension(R.dimen.mTitlePaint) * ratio);
        mSecondTitlePaint.setTextSize(resources.getDimension(R.dimen.mSecondTitlePaint) * ratio);
        mShortcutPaint.setTextSize(resources.getDimension(R.dimen.mShortcutPaint) * ratio);
    }

    /**
     * White means no tint, so the filter is removed rather than overlaying white. Any other color
     * is laid over the background image with PorterDuff OVERLAY. Only generateBackground uses this
     * paint, so the change shows once the cached background is rebuilt.
     */
    private void setBgBlenderColor() {
        if (mInteractiveBlendBgColor == Color.WHITE)
            mBlenderBgPaint.setColorFilter(null);
        else mBlenderBgPaint.setColorFilter(new PorterDuffColorFilter(mInteractiveBlendBgColor, PorterDuff.Mode.OVERLAY));
    }

    /**
     * Uses the same mode test as the other color helpers: no filter in ambient unless
     * getAmbientFull() returns 2, otherwise a multiply by mInteractiveColor.
     */
    private void setBgColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2)
            mBackgroundDigitalPaint.setColorFilter(null);
        else mBackgroundDigitalPaint.setColorFilter(new LightingColorFilter(mInteractiveColor, 0));
    }

    /**
     * Picks the ambient color when isInAmbientMode() is true and getAmbientFull() is not 2, and
     * the configured digital color otherwise. The faint dot paint keeps the 0x44 alpha mask in
     * both cases.
     */
    private void setDigitalTextColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            mDigitalSecondsPaint.setColor(mAmbientColor);
            mSecondPaint.setColor(mAmbientColor);
            mSecondSubPaint.setColor(0x44FFFFFF & mAmbientColor);
            mDigitalMinutesPaint.setColor(mAmbientColor);
            mDigitalHourPaint.setColor(mAmbientColor);
            mDatePaint.setColor(mAmbientColor);
            mTzPaint.setColor(mAmbientColor);
        } else {
            mDigitalSecondsPaint.setColor(mDigitalTextColor);
            mSecondPaint.setColor(mDigitalTextColor);
            mSecondSubPaint.setColor(0x44FFFFFF & mDigitalTextColor);
            mDigitalMinutesPaint.setColor(mDigitalTextColor);
            mDigitalHourPaint.setColor(mDigitalTextColor);
            mDatePaint.setColor(mDigitalTextColor);
            mTzPaint.setColor(mDigitalTextColor);
        }
    }

    /**
     * A single filter object tints both the battery and widget icons. The battery text, widget
     * text, subdial label and subdial ticks take the same color as their plain paint color.
     */
    private void setWidgetsColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            LightingColorFilter widgetColorFilter = new LightingColorFilter(mAmbientColor, 0);
            mTextBatteryPaint.setColor(mAmbientColor);
            mBattPicPaint.setColorFilter(widgetColorFilter);
            mWidgetTextPaint.setColor(mAmbientColor);
            mWidgetPicPaint.setColorFilter(widgetColorFilter);
            mCandranTextPaint.setColor(mAmbientColor);
            mTickCadranSmallPaint.setColor(mAmbientColor);
            mTickCadranVerySmallPaint.setColor(mAmbientColor);
        } else {
            LightingColorFilter widgetColorFilter = new LightingColorFilter(mWidgetTextColor, 0);
            mBattPicPaint.setColorFilter(widgetColorFilter);
            mTextBatteryPaint.setColor(mWidgetTextColor);
            mWidgetPicPaint.setColorFilter(widgetColorFilter);
            mWidgetTextPaint.setColor(mWidgetTextColor);
            mCandranTextPaint.setColor(mWidgetTextColor);
            mTickCadranSmallPaint.setColor(mWidgetTextColor);
            mTickCadranVerySmallPaint.setColor(mWidgetTextColor);
        }
    }

    /**
     * One shared filter drives the seconds paint and the colored paint that drawNow uses for the
     * hands and battery-level pictures. The uncolored ring keeps its 0x88 alpha mask, for example
     * 0x88FFFFFF in white ambient.
     */
    private void setElementsColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            mTickSmallPaint.setColor(mAmbientColor);
            mTickCadranBigPaint.setColor(mAmbientColor);
            LightingColorFilter needlesSecFilter = new LightingColorFilter(mAmbientColor, 0);
            mNeedlesSecPaint.setColorFilter(needlesSecFilter);
            mNeedlesColoredPaint.setColorFilter(needlesSecFilter);
            mTickColoredBattBigPaint.setColor(mAmbientColor);
            mTickUnColoredBattBigPaint.setColor(0x88FFFFFF & mAmbientColor);
        } else {
            LightingColorFilter needlesSecFilter = new LightingColorFilter(mElementsColor, 0);
            mNeedlesSecPaint.setColorFilter(needlesSecFilter);
            mNeedlesColoredPaint.setColorFilter(needlesSecFilter);
            mTickCadranBigPaint.setColor(mElementsColor);
            mTickSmallPaint.setColor(mElementsColor);
            mTickColoredBattBigPaint.setColor(mElementsColor);
            mTickUnColoredBattBigPaint.setColor(0x88FFFFFF & mElementsColor);
        }
    }

    /**
     * Ambient mode forces a black fill unless getAmbientFull() returns 2; otherwise the configured
     * plain color is used. generateBackground paints this fill first.
     */
    private void setBgPlainColor() {
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            mBackgroundPaint.setColor(Color.BLACK);
        } else {
            mBackgroundPaint.setColor(mBgPlainColor);
        }
    }

    @Override
    public boolean updateUiForKey(IInteractiveAreaUser interactiveAreaUser, String configKey, int configValue) {
        if (configKey.equals("BACKGROUND_SW")) {
            // Only the flag changes here; generateBackground reads it, so the visible background
            // follows once the cached bitmap is rebuilt.
            mBgIsPlainColor = (configValue == 1);
            return true;
        } else if (configKey.equals("BACKGROUND_COL")) {
            if (configValue != mBgPlainColor) {
                Logger.d(TAG, "updateUiForKey: mBgPlainColor value=" + configValue);
                mBgPlainColor = configValue;
                setBgPlainColor();
            }
            return true;
        } else if (configKey.equals("BACKGROUND_IDX")) {
            if (mBgIdx != configValue) {
                mBgIdx = configValue;
                // Nothing is reloaded here. The flag makes the next generateBackground run recycle
                // the old scaled bitmap and load the new index.
                mNeedRecycleBg = true;
                Logger.d(TAG, "updateUiForKey: Update Bg");
            }
            return true;
        } else if (configKey.equals("BG_COLOR")) {
            if (configValue != mInteractiveColor) {
                Logger.d(TAG, "updateUiForKey: mInteractiveColor value=" + configValue);
                mInteractiveColor = configValue;
                setBgColor();
            }
            return true;
        } else if (configKey.equals("DIGIT_TEXT_COLOR")) {
            if (configValue != mDigitalTextColor) {
                Logger.d(TAG, "updateUiForKey: mDigitalTextColor value=" + configValue);
                mDigitalTextColor = configValue;
                setDigitalTextColor();
            }
            return true;
        } else if (configKey.equals("WIDGETS_COLOR")) {
            if (configValue != mWidgetTextColor) {
                Logger.d(TAG, "updateUiForKey: mWidgetTextColor value=" + configValue);
                mWidgetTextColor = configValue;
                setWidgetsColor();
            }
            return true;
        } else if (configKey.equals("ELEMENTS_COLOR")) {
            if (configValue != mElementsColor) {
                Logger.d(TAG, "updateUiForKey: mElementsColor value=" + configValue);
                mElementsColor = configValue;
                setElementsColor();
            }
            return true;
        } else if (configKey.equals("BG_BLEND_COLOR")) {
            if (configValue != mInteractiveBlendBgColor) {
                Logger.d(TAG, "updateUiForKey: mInteractiveBlendBgColor value=" + configValue);
                mInteractiveBlendBgColor = configValue;
                setBgBlenderColor();
            }
            return true;
        } else if (configKey.equals("SHORTCUT_TLEFT")) {
            mShortcutTLeft.setType(configValue);
            // Each shortcut change is followed by computeWatchFaceStyle on the caller-supplied
            // user.
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        } else if (configKey.equals("SHORTCUT_TRIGHT")) {
            mShortcutTRight.setType(configValue);
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        } else if (configKey.equals("SHORTCUT_BRIGHT")) {
            mShortcutBRight.setType(configValue);
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        } else if (configKey.equals("SHORTCUT_BLEFT")) {
            mShortcutBLeft.setType(configValue);
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        } else if (!mIsWidget) {
            switch (configKey) {
                case "WIDGET_CENTER":
                    mWidgetCenter.setType(configValue);
                    return true;
                case "WIDGET_LEFT":
                    mWidgetLeft.setType(configValue);
                    return true;
                case "WIDGET_RIGHT":
                    mWidgetRight.setType(configValue);
                    return true;
            }
        }

        return super.updateUiForKey(interactiveAreaUser, configKey, configValue);
    }

    @Override
    public void updateForAmbientMode(boolean isAmbient) {
        if (isAmbient) {
            setElementsColor();
            setDigitalTextColor();
            setWidgetsColor();
            setBgColor();
            setBgPlainColor();
            mShortcutPaint.setColor(mAmbientColor);
            mTickVerySmallPaint.setColor(mAmbientColor);
            LightingColorFilter iconFilter = new LightingColorFilter(mAmbientColor, 0);
            // In ambient, mNeedlesPaint multiplies the A hand bitmaps and the offset Sh layer by
            // the ambient color. The interactive branch clears the filter so those bitmaps draw in
            // their own colors.
            mNeedlesPaint.setColorFilter(iconFilter);

            if (mLowBitAmbient) {
                mTickColoredBattBigPaint.setAntiAlias(false);
                mTickUnColoredBattBigPaint.setAntiAlias(false);
                mTickCadranBigPaint.setAntiAlias(false);
                mBackgroundPaint.setAntiAlias(false);
                mWidgetTextPaint.setAntiAlias(false);
                mCandranTextPaint.setAntiAlias(false);
                mWidgetPicPaint.setAntiAlias(false);

                mTextBatteryPaint.setAntiAlias(false);
                mDigitalHourPaint.setAntiAlias(false);
                mDigitalMinutesPaint.setAntiAlias(false);
                mDigitalSecondsPaint.setAntiAlias(false);
                mDatePaint.setAntiAlias(false);
                mTzPaint.setAntiAlias(false);
                mTitlePaint.setAntiAlias(false);
                mSecondTitlePaint.setAntiAlias(false);
                mShortcutPaint.setAntiAlias(false);
                mSecondPaint.setAntiAlias(false);
                mSecondSubPaint.setAntiAlias(false);
                mSubDataPaint.setAntiAlias(false);
                mTickSmallPaint.setAntiAlias(false);
                mTickCadranSmallPaint.setAntiAlias(false);
                mTickVerySmallPaint.setAntiAlias(false);
                mTickCadranVerySmallPaint.setAntiAlias(false);
            }
            if (mBurnIn) {
                mDigitalHourPaint.setTypeface(mRegularFont);
            }
        } else {
            setElementsColor();
            setDigitalTextColor();
            setWidgetsColor();
            setBgColor();
            setBgPlainColor();
            mShortcutPaint.setColor(Color.GRAY);
            mTickVerySmallPaint.setColor(Color.LTGRAY);
            mNeedlesPaint.setColorFilter(null);

            // Anti-aliasing is turned back on for every paint that the low-bit branch turned off,
            // whether or not mLowBitAmbient was set.
            mTickColoredBattBigPaint.setAntiAlias(true);
            mTickUnColoredBattBigPaint.setAntiAlias(true);
            mTickCadranBigPaint.setAntiAlias(true);
            mBackgroundPaint.setAntiAlias(true);
            mWidgetTextPaint.setAntiAlias(true);
            mCandranTextPaint.setAntiAlias(true);
            mWidgetPicPaint.setAntiAlias(true);

            mDigitalSecondsPaint.setAntiAlias(true);
            mTextBatteryPaint.setAntiAlias(true);
            mDigitalHourPaint.setAntiAlias(true);
            mDigitalMinutesPaint.setAntiAlias(true);
            mDatePaint.setAntiAlias(true);
            mTzPaint.setAntiAlias(true);
            mTitlePaint.setAntiAlias(true);
            mSecondTitlePaint.setAntiAlias(true);
            mShortcutPaint.setAntiAlias(true);
            mSecondPaint.setAntiAlias(true);
            mSecondSubPaint.setAntiAlias(true);
            mSubDataPaint.setAntiAlias(true);
            mTickSmallPaint.setAntiAlias(true);
            mTickCadranSmallPaint.setAntiAlias(true);
            mTickVerySmallPaint.setAntiAlias(true);
            mTickCadranVerySmallPaint.setAntiAlias(true);

            // Restores the bold hour font that the mBurnIn branch may have replaced.
            mDigitalHourPaint.setTypeface(mBoldFont);
        }
    }

    @Override
    public void setRound(boolean isRound) {
        super.setRound(isRound);

        if (isRound) {
            mShortcutTLeft.setAreaParameters(110.f * mScale, 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 110.f * mScale, 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(110.f * mScale, mHeight - 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 110.f * mScale, mHeight - 110.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        } else {
            mShortcutTLeft.setAreaParameters(79.f * mScale, 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 79.f * mScale, 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(79.f * mScale, mHeight - 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 79.f * mScale, mHeight - 79.f * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        }

        Resources resources = mContext.getResources();
        // This overlay is drawn over every interactive background in generateBackground, and this
        // is the only place it is assigned.
        Bitmap bg2 = (mIsRound ? ((BitmapDrawable) resources.getDrawable(R.drawable.bgoverlay)).getBitmap() : ((BitmapDrawable) resources.getDrawable(R.drawable.bgoverlaysq)).getBitmap());
        mBg2ScaledBitmap = Bitmap.createScaledBitmap(bg2, (int) (bg2.getWidth() * mScale), (int) (bg2.getHeight() * mScale), true);
    }

    @Override
    public void needGenerateBackgroundAmbient() {
        if (null != mGenBgAmbient) {
            mGenBgAmbient.recycle();
            mGenBgAmbient = null;
        }
    }

    @Override
    public void needGenerateBackgroundInteractive() {
        if (null != mGenBgInteractive) {
            mGenBgInteractive.recycle();
            mGenBgInteractive = null;
        }
    }

    @Override
    protected void drawNow(Canvas canvas) {
        int ambientType = mConfig.getAmbientFull();

        if (!isInAmbientMode()) {
            if (null == mGenBgInteractive) {
                mGenBgInteractive = generateBackground(true);
            }
            canvas.drawBitmap(mGenBgInteractive, 0, 0, null);
        } else {
            if (null == mGenBgAmbient) {
                // An ambient background gets the full interactive look only when getAmbientFull()
                // returns 2; otherwise generateBackground draws just the fill and optional ticks.
                mGenBgAmbient = generateBackground(ambientType == 2);
            }
            canvas.drawBitmap(mGenBgAmbient, 0, 0, null);
        }

        int width = mWidth;
        int height = mHeight;
        float centerX = width / 2f;
        float centerY = height / 2f;
        int hours = mTime.getHours();
        int minutes = mTime.getMinutes();
        int seconds = mTime.getSeconds();
        int milliseconds = mTime.getMilliSeconds();
        // With a second time zone chosen, the time moves up 10 units and the date 25 units (2.5
        // times as far), so the zone line can use y 390, where the date sits otherwise. With
        // mScale 1, the date baseline moves from 390 to 365.
        float yOffsetTz = ((mConfig.getSecondTimezone() != 0) ? (10f * mScale) : 0f);
        // Leading-zero formats pad hours to two digits; minutes are always padded.
        String timeFormatOnly = (mConfig.getLeadingZero() ? "%02d:%02d" : "%d:%02d");
        String hourFormatOnly = (mConfig.getLeadingZero() ? "%02d" : "%d");


        // The digital time shows when the face is interactive, when getAmbientFull() returns 2, or
        // in ambient when getDigitalAmb() allows it.
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2 || mConfig.getDigitalAmb()) {
            String hourOnly, minutesOnly, secondsOnly, ampm;
            if (mConfig.getTwelveMode()) {
                // 12-hour conversion: 0 becomes 12, 13 to 23 lose 12, and 12 stays as is. So 00:05
                // shows hour 12 and 15:40 shows 3.
                int displayHour = hours;
                if (hours == 0) {
                    displayHour = 12;
                } else if(hours > 12) {
                    displayHour = hours - 12;
                }
                hourOnly = String.format(hourFormatOnly, displayHour);
            } else {
                hourOnly = String.format(hourFormatOnly, hours);
            }
            float hourOnlyWidth = Utils.getWidthFromString(hourOnly, mDigitalHourPaint);
            minutesOnly = String.format("%02d", minutes);
            float minutesOnlyWidth = Utils.getWidthFromString(minutesOnly, mDigitalMinutesPaint);
            secondsOnly = String.format("%02d", seconds);
            // The block is centered on x 300 using the hour and minute widths plus a 5-unit
            // allowance. The minutes start right after the hour digits on a higher baseline (305
            // against 344), and the AM/PM and seconds text shares their x below them.
            float digitWidth = minutesOnlyWidth + hourOnlyWidth + 5f * mScale;
            float startHour = 300f * mScale - digitWidth / 2;
            canvas.drawText(hourOnly, startHour, 344f * mScale - yOffsetTz, mDigitalHourPaint);
            canvas.drawText(minutesOnly, startHour + hourOnlyWidth, 305f * mScale - yOffsetTz, mDigitalMinutesPaint);
            if (mConfig.getTwelveMode()) {
                ampm = (hours < 12) ? "AM " : "PM ";
            } else {
                ampm = "";
            }
            // Seconds are appended only in interactive, non-widget mode. This gives, for example,
            // "PM 07" in 12-hour mode or "07" in 24-hour mode. In 24-hour ambient the string stays
            // empty and the check below draws nothing.
            if (!isInAmbientMode() && !mIsWidget) {
                ampm += secondsOnly;
            }
            if (!"".equals(ampm)) {
                canvas.drawText(ampm, startHour + hourOnlyWidth, 344f * mScale - yOffsetTz, mDigitalSecondsPaint);
            }
            if (mConfig.getSecondTimezone() != 0) {
                // getSecondTimezone() is a 1-based index into the timezones array, and 0 skips
                // this block. The last path segment of the zone ID becomes the label, with
                // underscores turned into spaces and the result cut to 8 characters, so
                // America/Los_Angeles gives "Los Ange".
                TimeZone timeZone = TimeZone.getTimeZone(mContext.getResources().getStringArray(R.array.timezones)[mConfig.getSecondTimezone() - 1]);
                Calendar cal = Calendar.getInstance(timeZone);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int mins = cal.get(Calendar.MINUTE);
                String cit = timeZone.getID();
                String[] cities = cit.split("/");
                cit = cities[cities.length - 1].replace("_", " ");

                if (cit.length() > 8) {
                    cit = cit.substring(0, 8);
                }

                String timeStr;
                // Same hour conversion as the main time, with AM for hours 0 to 11 and PM from 12.
                // With leading zeros off, 0:15 becomes "12:15 AM".
                if (mConfig.getTwelveMode()) {
                    int displayHour = hour;
                    if (hour == 0) {
                        displayHour = 12;
                    } else {
                        if (hour > 12) {
                            displayHour = hour - 12;
                        }
                    }
                    timeStr = String.format(timeFormatOnly, displayHour, mins);
                    if (hour < 12) {
                        timeStr = timeStr + " AM";
                    } else {
                        timeStr = timeStr + " PM";
                    }
                } else {
                    timeStr = String.format(timeFormatOnly, hour, mins);
                }

                canvas.drawText(timeStr + " - " + cit.toUpperCase(), 300f * mScale, 390.f * mScale, mTzPaint);
            }
        }

        // The date follows the same rule as the digital time, but its ambient switch is
        // getDateAmb().
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2 || mConfig.getDateAmb()) {
            String watchDate = Utils.getFullWatchDate(mConfig.getSmallDate(), mConfig.getEuropeanDate(), mConfig.getForcedUsDate());
            canvas.drawText(watchDate.toUpperCase(), 300f * mScale, 390.f * mScale - 2.5f * yOffsetTz, mDatePaint);
        }

        if (mConfig.getDisplaySecondDots() && (!isInAmbientMode() || mConfig.getAmbientFull() == 2)) {
            // Draws the dot at 12 o'clock and then one more after each 6-degree turn, so s seconds
            // give s + 1 dots, and second 0 shows just the top dot. Widgets and full ambient take
            // 62 steps, which draws 63 dots over 372 degrees: all 60 positions, with the first
            // three drawn twice.
            int nbToDraw = (!isInAmbientMode() && !mIsWidget) ? seconds : 62;
            canvas.save();
            canvas.drawCircle(centerX, 40.f * mScale, 5f * mScale, mSecondPaint);
            for(int i = 0; i < nbToDraw ; i++) {
                canvas.rotate(6, centerX, centerY);
                canvas.drawCircle(centerX, 40.f * mScale, 5f * mScale, mSecondPaint);
            }
            canvas.restore();
        }

        // The watch battery text shows in ambient when getBatteryAmb() allows it. Its icons, and
        // the whole phone gauge, also need interactive mode or a nonzero getAmbientFull(). The
        // phone gauge additionally waits for mDataReady.
        if (!isInAmbientMode() || ambientType == 2 || mConfig.getBatteryAmb()) {
            if (!mConfig.getHideBattW()) {
                canvas.drawText(mWBatteryWatch.getAsText(mWidgetFormatter), 219.f * mScale, 460.f * mScale, mTextBatteryPaint);
                if (!isInAmbientMode() || ambientType != 0) {
                    // The device icon is centered 12 units above the gauge center (436) and the
                    // level picture on the center itself. The level picture uses the colored
                    // needle paint, so it takes the elements color.
                    canvas.drawBitmap(mWatchSmallScaledBitmap, 219.f * mScale - mWatchSmallScaledBitmap.getWidth() / 2f, 424.f * mScale - mWatchSmallScaledBitmap.getHeight() / 2f, mBattPicPaint);
                    Bitmap battWBitmap = ((BridgeBattery) mWBatteryWatch.getBridgeData()).getBitmapBattery();
                    if (null != battWBitmap) {
                        canvas.drawBitmap(battWBitmap, 219.f * mScale - battWBitmap.getWidth() / 2f, 436.f * mScale - battWBitmap.getHeight() / 2f, mNeedlesColoredPaint);
                    }
                }
            }
            if (!mConfig.getHideBattM()) {
                if (mDataReady.get() && (!isInAmbientMode() || ambientType != 0)) {
                    canvas.drawText(mWBatteryMobile.getAsText(mWidgetFormatter), 382.f * mScale, 460.f * mScale, mTextBatteryPaint);
                    canvas.drawBitmap(mPhoneSmallScaledBitmap, 382.f * mScale - mPhoneSmallScaledBitmap.getWidth() / 2f, 424.f * mScale - mPhoneSmallScaledBitmap.getHeight() / 2f, mBattPicPaint);
                    Bitmap battMBitmap = ((BridgeBattery) mWBatteryMobile.getBridgeData()).getBitmapBattery();
                    if (null != battMBitmap) {
                        canvas.drawBitmap(battMBitmap, 382.f * mScale - battMBitmap.getWidth() / 2f, 436.f * mScale - battMBitmap.getHeight() / 2f, mNeedlesColoredPaint);
                    }
                }
            }
        }

        if (!isInAmbientMode() || ambientType != 0) {
            if (!mWidgetRight.isNone() && mDataReady.get()) {
                // The boolean passed to display is true when the face is interactive or
                // getAmbientFull() is 2. Complications that are not ranged get a 50-unit ring in
                // the elements color drawn around them.
                mWidgetRight.display(canvas, mWidgetFormatter, (!isInAmbientMode() || ambientType == 2), mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
                if (!mWidgetRight.isRanged()) {
                    canvas.drawCircle(mWidgetRight.getPosX(), mWidgetRight.getPosY(), 50 * mScale, mTickCadranBigPaint);
                }
            }
            // An empty center slot in interactive mode becomes an analog subdial: a ring, then a
            // 36-unit hand from the subdial center at (300, 153).
            if (mWidgetCenter.isNone() && !isInAmbientMode()) {
                if (!mWidgetCenter.isRanged()) {
                    canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), 50 * mScale, mTickCadranBigPaint);
                }
                float hx = 300.f * mScale;
                float hy = 153 * mScale;
                float angle;
                // A widget shows minutes on the subdial, which generateBackground labels "min".
                // The face shows seconds, labelled "sec", optionally smoothed by milliseconds: 15
                // s 500 ms gives 90 + 3 = 93 degrees.
                if (mIsWidget) {
                    angle = (minutes + seconds / 60f) * 6f;
                } else {
                    angle = seconds * 6f;
                    if (mConfig.getSmoothAnim()) {
                        angle += milliseconds * 6f / 1000f;
                    }
                }
                canvas.save();
                canvas.rotate(angle, hx, hy);
                canvas.drawLine(hx, hy, hx, hy - 36 * mScale, mTickCadranBigPaint);
                canvas.restore();
            } else {
                if (mDataReady.get()) {
                    mWidgetCenter.display(canvas, mWidgetFormatter, (!isInAmbientMode() || ambientType == 2), mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
                    if (!mWidgetCenter.isRanged()) {
                        canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), 50 * mScale, mTickCadranBigPaint);
                    }
                }
            }
            if (!mWidgetLeft.isNone() && mDataReady.get()) {
                mWidgetLeft.display(canvas, mWidgetFormatter, (!isInAmbientMode() || ambientType == 2), mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
                if (!mWidgetLeft.isRanged()) {
                    canvas.drawCircle(mWidgetLeft.getPosX(), mWidgetLeft.getPosY(), 50 * mScale, mTickCadranBigPaint);
                }
            }
        }

        if (!mConfig.getShortcutHide() && (!isInAmbientMode() || mConfig.getAmbientFull() == 2 || mConfig.getAmbientDeco())) {
            // On round screens the label arcs sit 22 and 8 units inside the edge. Square screens
            // use negative insets, which make the arc circle larger than the width, so the labels
            // reach out toward the corners.
            float radiusTopText = 22f * mScale;
            float radiusBottomText = 8f * mScale;
            if (!mIsRound) {
                radiusTopText = -10f * mScale;
                radiusBottomText = -24f * mScale;
            }
            Path TopPathText = new Path();
            // The arc rectangle uses the width for both sides. The top arc spans -20 to +20
            // degrees around 3 o'clock. The bottom arc runs counterclockwise from 200 to 160
            // degrees around 9 o'clock, so text along it is not upside down once it is turned to a
            // lower corner.
            TopPathText.addArc(new RectF(radiusTopText, radiusTopText, width - radiusTopText, width - radiusTopText), -20, 40);
            Path BottomPathText = new Path();
            BottomPathText.addArc(new RectF(radiusBottomText, radiusBottomText, width - radiusBottomText, width - radiusBottomText), 200, -40);

            canvas.save();
            // Turning -135 degrees moves the 3 o'clock arc to the upper left and the 9 o'clock arc
            // to the lower right. The further 90 degrees (net -45) moves them to the upper right
            // and lower left, matching the four shortcuts.
            canvas.rotate(-135f, centerX, centerY);
            mShortcutTLeft.displayAsTextOnPath(canvas, TopPathText, 0, 0, mShortcutPaint);
            mShortcutBRight.displayAsTextOnPath(canvas, BottomPathText, 0, 0, mShortcutPaint);
            canvas.rotate(90f, centerX, centerY);
            mShortcutTRight.displayAsTextOnPath(canvas, TopPathText, 0, 0, mShortcutPaint);
            mShortcutBLeft.displayAsTextOnPath(canvas, BottomPathText, 0, 0, mShortcutPaint);
            canvas.restore();
        }

        if (mConfig.getLockerActivated()) {
            mLocker.display(canvas, mWidgetPicPaint);
        }

        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2) {
            if (mConfig.getNeedles()) {
                // At 10:30:30 the minute hand turns (30 + 0.5) * 6 = 183 degrees and the hour hand
                // (10 + 0.5) * 30 = 315. Because of hours % 12, hour 22 gives the same angle as
                // 10.
                float minuteRotation = (seconds / 60f + minutes) * 6f;
                float hourRotation = (hours % 12 + minutes / 60f) * 30f;

                canvas.save();
                // The Sh bitmaps are drawn first with mNeedlesPaint, shifted and pivoted 5 units
                // down and to the right of the center. The colored hands follow at the true
                // center, minutes before hours, so the hour hand ends up on top.
                canvas.rotate(minuteRotation, centerX + 5f * mScale, centerY + 5f * mScale);
                canvas.drawBitmap(mMinutesShScaledBitmap, centerX - mMinutesShScaledBitmap.getWidth() / 2f + 5f * mScale, centerY - mMinutesShScaledBitmap.getHeight() / 2f + 5f * mScale, mNeedlesPaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(hourRotation, centerX + 5f * mScale, centerY + 5f * mScale);
                canvas.drawBitmap(mHoursShScaledBitmap, centerX - mHoursShScaledBitmap.getWidth() / 2f + 5f * mScale, centerY - mHoursShScaledBitmap.getHeight() / 2f + 5f * mScale, mNeedlesPaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(minuteRotation, centerX, centerY);
                canvas.drawBitmap(mMinutesScaledBitmap, centerX - mMinutesScaledBitmap.getWidth() / 2f, centerY - mMinutesScaledBitmap.getHeight() / 2f, mNeedlesColoredPaint);
                canvas.restore();
                canvas.save();
                canvas.rotate(hourRotation, centerX, centerY);
                canvas.drawBitmap(mHoursScaledBitmap, centerX - mHoursScaledBitmap.getWidth() / 2f, centerY - mHoursScaledBitmap.getHeight() / 2f, mNeedlesColoredPaint);
                canvas.restore();
            }

        } else if (mConfig.getNeedlesAmb()) {
            // Ambient hands use the A bitmaps through mNeedlesPaint, which carries the ambient
            // tint, and appear only when getNeedlesAmb() allows. Here the hour hand is drawn
            // first, so the minute hand covers it.
            float hourRotationA = (hours % 12 + minutes / 60f) * 30f;
            float minuteRotationA = (minutes + seconds / 60f) * 6f;
            canvas.save();
            canvas.rotate(hourRotationA, centerX, centerY);
            canvas.drawBitmap(mHoursAScaledBitmap, centerX - mHoursAScaledBitmap.getWidth() / 2f, centerY - mHoursAScaledBitmap.getHeight() / 2f, mNeedlesPaint);
            canvas.restore();
            canvas.save();
            canvas.rotate(minuteRotationA, centerX, centerY);
            canvas.drawBitmap(mMinutesAScaledBitmap, centerX - mMinutesAScaledBitmap.getWidth() / 2f, centerY - mMinutesAScaledBitmap.getHeight() / 2f, mNeedlesPaint);
            canvas.restore();
        }

    }

    /**
     * Builds a new screen-sized ARGB bitmap holding everything that does not move: the fill,
     * background image and overlay, title texts, edge ticks, translucent discs, subdial scale and
     * faint second dots. For ambient without getAmbientFull() 2, it holds only the fill plus, if
     * getAmbientDeco() allows, the edge ticks. drawNow caches the result, so this runs once per
     * cache drop rather than every frame.
     */
    private Bitmap generateBackground(boolean isInteractive) {
        int width = mWidth;
        int height = mHeight;
        Bitmap bitmapTick = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tickCanvas = new Canvas(bitmapTick);

        Logger.d(TAG, "generateBackground: ");
        // This consumes the flag set by a BACKGROUND_IDX change: the old scaled bitmap is recycled
        // and then reloaded below from the new index.
        if (mNeedRecycleBg) {
            if (null != mBgScaledBitmap) {
                mBgScaledBitmap.recycle();
            }
            mBgScaledBitmap = null;
            mNeedRecycleBg = false;
        }

        if (null == mBgScaledBitmap) {
            TypedArray background_array = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
            BitmapDrawable backgroundDrawable = (BitmapDrawable) background_array.getDrawable(mBgIdx);
            background_array.recycle();
            Bitmap bgFull = backgroundDrawable.getBitmap();
            mBgScaledBitmap = Bitmap.createScaledBitmap(bgFull, (int) (bgFull.getWidth() * mScale), (int) (bgFull.getHeight() * mScale), true);
        }

        float centerX = width / 2f;
        float centerY = height / 2f;
        // The fill comes first, so a plain-color setting or an ambient face shows
        // mBackgroundPaint's color, which is black in ambient unless getAmbientFull() is 2.
        tickCanvas.drawRect(0, 0, tickCanvas.getWidth(), tickCanvas.getHeight(), mBackgroundPaint);

        if (!isInteractive && mConfig.getAmbientFull() != 2) {
            if (mConfig.getAmbientDeco()) {
                printTick(tickCanvas, false);
            }
        } else {
            if (!mBgIsPlainColor) {
                tickCanvas.drawBitmap(mBgScaledBitmap, 0, 0, mBlenderBgPaint);
            }

            // mBg2ScaledBitmap is assigned only in setRound, so setRound must have run before the
            // first interactive background is built.
            tickCanvas.drawBitmap(mBg2ScaledBitmap, 0, 0, null);
            if (mConfig.getWfName().length() > 0) {
                tickCanvas.drawText(mConfig.getWfName(), 300.f * mScale, 476.f * mScale, mTitlePaint);
            }
            if (mConfig.getBrandName()) {
                tickCanvas.drawText("BY LUMEN", 300.f * mScale, 494.f * mScale, mSecondTitlePaint);
            }
            printTick(tickCanvas, true);

            // Each disc sits under the matching gauge or complication that drawNow draws later.
            // Hidden batteries and empty side slots get no disc.
            if (!mConfig.getHideBattM()) {
                tickCanvas.drawCircle(382.f * mScale, 436.f * mScale, 40.f * mScale, mSubDataPaint);
            }
            if (!mConfig.getHideBattW()) {
                tickCanvas.drawCircle(219.f * mScale, 436.f * mScale, 40.f * mScale, mSubDataPaint);
            }
            if (!mWidgetLeft.isNone()) {
                tickCanvas.drawCircle(mWidgetLeft.getPosX(), mWidgetLeft.getPosY(), 50 * mScale, mSubDataPaint);
            }
            if (!mWidgetRight.isNone()) {
                tickCanvas.drawCircle(mWidgetRight.getPosX(), mWidgetRight.getPosY(), 50 * mScale, mSubDataPaint);
            }
            // The center disc is always drawn, because an empty center slot becomes the analog
            // subdial, which also sits on it.
            tickCanvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), 50 * mScale, mSubDataPaint);

            if (mWidgetCenter.isNone()) {
                if (mIsWidget) {
                    displayCadran(tickCanvas, 300.f * mScale, 153 * mScale, 49 * mScale, "min");
                } else {
                    displayCadran(tickCanvas, 300.f * mScale, 153 * mScale, 49 * mScale, "sec");
                }
            }

            // A faint ring of 63 dots over all 60 positions, drawn the same way as in drawNow. The
            // live dots from drawNow land on top of it in full color.
            if (mConfig.getDisplaySecondDots()) {
                tickCanvas.save();
                tickCanvas.drawCircle(centerX, 40.f * mScale, 5f * mScale, mSecondSubPaint);
                for(int i = 0; i < 62 ; i++) {
                    tickCanvas.rotate(6, centerX, centerY);
                    tickCanvas.drawCircle(centerX, 40.f * mScale, 5f * mScale, mSecondSubPaint);
                }
                tickCanvas.restore();
            }
        }
        return bitmapTick;
    }

    private void displayCadran(Canvas canvas, float px, float py, float size, String name) {
        // Ticks start at radius size - 13 and run outward, with every fifth of the 60 reaching
        // size - 4 and the rest size - 8. For size 49 at mScale 1, long ticks span 36 to 45 and
        // short ones 36 to 41.
        float bigStartRadius = size - 4 * mScale;
        float bigEndRadius = size - 13 * mScale;
        float smallStartRadius = size - 8 * mScale;
        float smallEndRadius = size - 13 * mScale;
        float sin, cos;
        for (int ticks = 0; ticks < 60; ticks++) {
            // Angles start at 12 o'clock and run clockwise, since x adds sin and y subtracts cos.
            // Tick 15 has sin 1 and cos 0, so it lands straight right of the center.
            float angle = (float) (ticks * Math.PI * 2. / 60.);
            cos = (float) Math.cos(angle);
            sin = (float) Math.sin(angle);
            if (ticks % 5 == 0) {
                canvas.drawLine(px + sin * bigEndRadius, py - cos * bigEndRadius, px + sin * bigStartRadius, py - cos * bigStartRadius, mTickCadranSmallPaint);
            } else {
                canvas.drawLine(px + sin * smallEndRadius, py - cos * smallEndRadius, px + sin * smallStartRadius, py - cos * smallStartRadius, mTickCadranVerySmallPaint);
            }
        }
        // A 6-unit center dot marks the hand's pivot, and the label sits 28 units below it.
        canvas.drawCircle(px, py, 6.f * mScale, mTickCadranSmallPaint);
        canvas.drawText(name, px, py + 28.f * mScale, mCandranTextPaint);
    }

    /**
     * Draws the outer scale on the given canvas. The radii come from centerY, so every tick ends
     * 18 units inside the half-height and reaches out to 4 units (big) or 10 units (small) from
     * it.
     */
    private void printTick(Canvas canvas, boolean hasSubCadran) {
        int width = mWidth;
        int height = mHeight;
        float centerX = width / 2f;
        float centerY = height / 2f;

        float bigStartRadius = centerY - 4 * mScale;
        float bigEndRadius = centerY - 18 * mScale;
        float smallStartRadius = centerY - 10 * mScale;
        float smallEndRadius = centerY - 18 * mScale;

        if (mIsRound) {
            float sin, cos;
            // The round dial has 240 steps of 1.5 degrees. Every fourth step (6 degrees, one per
            // minute) is a big tick and the rest are small.
            for (int ticks = 0; ticks < 240; ticks++) {
                float angle = (float) (ticks * Math.PI * 2. / 240.);
                cos = (float) Math.cos(angle);
                sin = (float) Math.sin(angle);
                // Math.floor(ticks / 20f) is the hour sector, 0 to 11. (sector - 1) % 3 is 0 for
                // sectors 1, 4, 7 and 10, the 30 to 58.5 degree slices around each diagonal where
                // the shortcut labels sit, so their ticks are skipped unless shortcuts are hidden.
                // The hour mark opening each such sector is kept. Sector 0 gives -1 in Java, so
                // its ticks are drawn.
                if (ticks % 4 == 0) {
                    //Big ticks
                    if (mConfig.getShortcutHide() || (ticks % 20 == 0) || (((Math.floor(ticks / 20f) - 1) % 3) != 0)) {
                        canvas.drawLine(centerX + sin * bigEndRadius, centerY - cos * bigEndRadius, centerX + sin * bigStartRadius, centerY - cos * bigStartRadius, mTickSmallPaint);
                    }
                } else {
                    if (mConfig.getShortcutHide() || (((Math.floor(ticks / 20f) - 1) % 3) != 0)) {
                        canvas.drawLine(centerX + sin * smallEndRadius, centerY - cos * smallEndRadius, centerX + sin * smallStartRadius, centerY - cos * smallStartRadius, mTickVerySmallPaint);
                    }
                }
            }
        } else {
            // Square screen: each side gets 60 ticks, projected onto the edge with tan
            int roundTick = 210;
            float tan;
            canvas.save();
            // Square dial: each pass draws one side, then the canvas turns 90 degrees. tan
            // projects the 60 angles from -45 to +43.5 degrees onto a straight edge at the tick
            // radius. roundTick carries the round-dial index of the same angle. The first tick of
            // the top side is -45 degrees, which is index 210, and index 240 wraps back to 0 at 12
            // o'clock. That way roundTick % 4 and roundTick % 20 classify ticks exactly as on the
            // round dial.
            for (int side = 0; side < 4; side++) {
                for (int tick = -30; tick < 30; tick++) {
                    float angle = (float) (tick * Math.PI * 2 / 240);
                    // Each step is 1.5 degrees, so tick -30 gives -45 degrees and tan -1, placing
                    // the tick at centerX - radius, the corner of a square whose half-side is that
                    // radius.
                    tan = (float) Math.tan(angle);
                    // roundTick % 4 == 0 together with roundTick % 5 == 0 means roundTick % 20 == 0,
                    // so the hour marks get no big tick on square screens.
                    if (roundTick % 4 == 0) {
                        //Big ticks
                        if (0 != roundTick % 5) {
                            // Each tick is a segment along the ray from the center, between the
                            // horizontal lines bigStartRadius and bigEndRadius above it, so ticks
                            // spread out as they near the corners.
                            canvas.drawLine(centerX + tan * bigStartRadius, centerY - bigStartRadius, centerX + tan * bigEndRadius, centerY - bigEndRadius, mTickSmallPaint);
                        }
                    } else {
                        // Small ticks within 3 positions of an hour mark (roundTick % 20 of 1-3
                        // or 17-19) are left out. Unlike the round dial, the shortcut setting plays
                        // no part here.
                        int roundTickMod = roundTick % 20;
                        if (roundTickMod < 17 && roundTickMod > 3) {
                            canvas.drawLine(centerX + tan * smallStartRadius, centerY - smallStartRadius, centerX + tan * smallEndRadius, centerY - smallEndRadius, mTickVerySmallPaint);
                        }
                    }
                    // Each side advances the index by 60, so the four sides cover all 240 and end
                    // back at 210.
                    roundTick++;
                    if (roundTick == 240) {
                        roundTick = 0;
                    }
                }
                // The 90-degree turn lets the same top-edge code draw the right, bottom and left
                // sides in turn; the restore below undoes the full 360 degrees.
                canvas.rotate(90f, centerX, centerY);
            }
            canvas.restore();
        }
    }
}
