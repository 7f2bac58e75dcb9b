/*
 * Unit tests of the face's drawing and helpers. draw() renders a painter at a chosen hour and
 * minute into a 300-pixel bitmap while recording every string drawn, and the tests check pixels
 * and strings after config changes. Other tests cover date formatting order, battery picture
 * choice and the widget formatter. Painters come from DrawFace.painter, so they start from the
 * first preset.
 */
package fr.beldelin.wear.watch.compax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FacePainterTest {
    private static final int SIZE = 300;
    /**
     * Strings passed to drawText during the latest draw() call, in drawing order.
     */
    private final List<String> mTexts = new ArrayList<>();

    private Bitmap draw(WatchFacePainter painter, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // Seconds are fixed at 7, which shows up as the "07" in the time strings below.
        time.set(2026, Calendar.JUNE, 1, hour, minute, 7);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        mTexts.clear();
        // The anonymous Canvas records each drawText string before drawing it normally.
        painter.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                mTexts.add(text);
                super.drawText(text, x, y, paint);
            }
        }, time.getTimeInMillis());
        return bitmap;
    }

    private static int background(int index) {
        TypedArray backgrounds = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.bg_arrays);
        // Top-left pixel of the bitmap at that background index, used to tell backgrounds apart.
        return ((BitmapDrawable) backgrounds.getDrawable(index)).getBitmap().getPixel(0, 0);
    }

    @Test
    public void drawsTheFace() {
        WatchFacePainter painter = DrawFace.painter(false, SIZE, true);
        Bitmap face = draw(painter, 12, 0);
        assertEquals(background(0), face.getPixel(1, 1));
        // Both hands point up at noon, over the elements colour of the Default preset.
        assertEquals(0xFFEF5350, face.getPixel(SIZE / 2, SIZE * 220 / 600));
        assertTrue(mTexts.contains("21\u00b0C"));
        // A colour change takes effect on the next draw without any regeneration.
        painter.updateUiForKey(() -> { }, "ELEMENTS_COLOR", Color.GREEN);
        assertEquals(Color.GREEN, draw(painter, 12, 0).getPixel(SIZE / 2, SIZE * 220 / 600));
    }

    @Test
    public void backgroundChangesOnceRegenerated() {
        WatchFacePainter painter = DrawFace.painter(false, SIZE, true);
        draw(painter, 12, 0);
        painter.updateUiForKey(() -> { }, "BACKGROUND_IDX", 5);
        // A new background index alone does not change the drawing; the old background stays until
        // needGenerateBackgroundInteractive is called.
        assertEquals(background(0), draw(painter, 12, 0).getPixel(1, 1));
        painter.needGenerateBackgroundInteractive();
        assertEquals(background(5), draw(painter, 12, 0).getPixel(1, 1));
        // BACKGROUND_SW 1 switches to the plain colour in BACKGROUND_COL.
        painter.updateUiForKey(() -> { }, "BACKGROUND_SW", 1);
        painter.updateUiForKey(() -> { }, "BACKGROUND_COL", Color.BLUE);
        painter.needGenerateBackgroundInteractive();
        assertEquals(Color.BLUE, draw(painter, 12, 0).getPixel(1, 1));
    }

    @Test
    public void twelveHourModeAndSecondTimeZone() {
        WatchFacePainter painter = DrawFace.painter(false, SIZE, true);
        // Settings written through this config reach the painter on its next draw, as the
        // assertions below show.
        BridgeConfig config = new BridgeConfig(RuntimeEnvironment.getApplication(), "");
        draw(painter, 13, 5);
        assertTrue(mTexts.contains("13"));
        config.setInt("TWELVE_MODE", 1);
        draw(painter, 13, 5);
        // At 13:05:07, twelve-hour mode gives hour "1", minutes "05" and "PM 07".
        assertTrue(mTexts.contains("1") && mTexts.contains("05") && mTexts.contains("PM 07"));
        draw(painter, 0, 5);
        // Midnight shows as 12 with AM.
        assertTrue(mTexts.contains("12") && mTexts.contains("AM 07"));
        config.setInt("TIMEZONE", 1);
        draw(painter, 0, 5);
        // The fourth string drawn carries the second time zone's label.
        assertTrue(mTexts.toString(), mTexts.get(3).endsWith(" - LOS ANGE"));
    }

    @Test
    public void dateOrder() {
        Date today = new Date();
        // Changes the JVM's default locale, which the date formatting reads.
        Locale.setDefault(Locale.US);
        assertEquals(String.format("%tA %<tB %<te", today), Utils.getFullWatchDate(false, false, false));
        // The first two flags switch to short day and month names and put the day number before
        // the month.
        assertEquals(String.format("%ta %<te %<tb", today), Utils.getFullWatchDate(true, true, false));
        Locale.setDefault(Locale.FRANCE);
        // Under the French locale the day number comes before the month unless the third flag is
        // set.
        assertEquals(String.format("%tA %<te %<tB", today), Utils.getFullWatchDate(false, false, false));
        assertEquals(String.format("%tA %<tB %<te", today), Utils.getFullWatchDate(false, false, true));
    }

    @Test
    public void batteryPictureFollowsTheLevel() {
        BridgeBattery battery = new BridgeBattery();
        TypedArray pictures = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.battw_arrays);
        battery.setBitmapArray(pictures);
        // There is no picture until a level is set.
        assertNull(battery.getBitmapBattery());
        // Pairs of level and expected picture index; 120 gives the same picture as 100.
        int[][] levelToPicture = {{0, 0}, {50, 3}, {100, 5}, {120, 5}};
        for (int[] expected : levelToPicture) {
            battery.setValues(String.valueOf(expected[0]));
            assertTrue(((BitmapDrawable) pictures.getDrawable(expected[1])).getBitmap().sameAs(battery.getBitmapBattery()));
        }
    }

    @Test
    public void formatter() {
        WidgetFormatter formatter = new WidgetFormatter();
        formatter.addFormatter(InteractiveAreaWidget.TYPE_WEATHER, "%s\u00b0%s");
        assertEquals("21\u00b0C", formatter.format(InteractiveAreaWidget.TYPE_WEATHER, new String[]{"21", "C"}));
        // A type with no registered format gives its value unchanged.
        assertEquals("72", formatter.format(InteractiveAreaWidget.TYPE_HEART, new String[]{"72"}));
        // The center widget has no value in the fixture, so its text is empty.
        assertEquals("", DrawFace.painter(false, SIZE, true).mWidgetCenter.getAsText(formatter));
    }
}
