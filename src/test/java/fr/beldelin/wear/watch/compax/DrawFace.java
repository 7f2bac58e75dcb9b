/*
 * Renders the face without a watch. painter() builds a WatchFacePainter with the first preset and
 * fixed widget data, and writePngs() draws five variants of it at 400 pixels and saves each as a
 * PNG under target/. FacePainterTest reuses painter() as its starting point.
 */
package fr.beldelin.wear.watch.compax;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README example: does the watch's part for the face's painter and writes PNGs under target/.
 * Run it with mvn -q test -Dtest=DrawFace.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawFace {
    /**
     * A painter as the watch sets it up: the "Default" preset's settings, data from the bridge, a
     * square surface of that size.
     */
    static WatchFacePainter painter(boolean isWidget, int size, boolean isRound) {
        // The test application must be the face's MobileApplication for this cast.
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        BridgeConfig config = new BridgeConfig(app, app.getAppNameWF());
        PresetFragment presets = new PresetFragment();
        // fillDefault is called by hand because the fragment is never attached, so its onCreate
        // does not run.
        presets.fillDefault();
        config.apply(presets.getPreset(0));
        WatchFacePainter painter = new WatchFacePainter(app, () -> { }, new PathGiver() { }, config, isWidget);
        painter.applyConfig(() -> { });
        // Fixed values (watch 80, phone 45, weather 21 C, right widget 72) keep the drawings
        // independent of the device.
        painter.mWBatteryWatch.getBridgeData().setValues("80");
        painter.mWBatteryMobile.getBridgeData().setValues("45");
        painter.mWidgetLeft.getBridgeData().setValues("21", "C");
        painter.mWidgetRight.getBridgeData().setValues("72");
        painter.setDataReady();
        // The surface is square, size by size.
        painter.setSurface(size, size, isRound);
        return painter;
    }


    static void write(Bitmap bitmap, String name) throws Exception {
        // The target directory must already exist, or opening the stream throws.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }

    @Test
    public void writePngs() throws Exception {
        // One timestamp for every variant, so they differ only by mode.
        long now = System.currentTimeMillis();
        String[] names = {"round", "square", "round-ambient", "round-ambient-lowbit-burnin", "round-widget"};
        for (int i = 0; i < names.length; i++) {
            // Index 4 is the widget variant and index 1 the only square one; indexes 2 and 3 are
            // ambient, and 3 also has both properties set.
            WatchFacePainter painter = painter(i == 4, 400, i != 1);
            painter.setProperties(i == 3, i == 3);
            painter.setAmbientMode(i == 2 || i == 3);
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            painter.draw(new Canvas(bitmap), now);
            write(bitmap, "face-" + names[i]);
        }
    }
}
