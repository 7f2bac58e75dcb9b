/*
 * Robolectric tests of the phone app's screens. They cover the welcome flow on first start, the
 * live preview, presets and settings being saved and sent to the watch, battery and widget values
 * arriving from it, the weather lookup and the ad banner. Each test starts from two connected
 * nodes, one with the face's capability and one without, and reaches the screens through the
 * StartApp helpers.
 */
package fr.beldelin.wear.watch.compax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.sun.net.httpserver.HttpServer;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.WatchLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreenTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Reads the saved settings directly; the assertions rely on it seeing what the screens store.
     */
    private final BridgeConfig mConfig = new BridgeConfig(mApp, "");
    private Node mWatch;
    private Node mOtherNode;

    @Before
    public void connectWatches() {
        Wearable.reset();
        mWatch = Node.connect("watch", mApp.getString(R.string.capabilityWear));
        mOtherNode = Node.connect("other", "another_capability");
    }

    /**
     * Marking the welcome as seen makes the launcher open the config screen directly.
     */
    private Activity openConfig() throws Exception {
        mApp.getSharedPreferences(AbstractMobileApplication.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(WatchFaceCompanionConfigActivity.PREF_WELCOMED, true).apply();
        return StartApp.launch();
    }

    /**
     * Draws the live preview into a bitmap so two moments can be compared pixel by pixel.
     */
    private static Bitmap preview(Activity activity) {
        return StartApp.snapshot(StartApp.preview(activity));
    }

    /**
     * Values of the left widget, where the weather ends up as temperature and unit.
     */
    private static String[] leftValues(Activity activity) {
        return StartApp.preview(activity).getPainter().mWidgetLeft.getBridgeData().getValues();
    }

    @Test
    public void welcomeOnTheFirstStartOnly() throws Exception {
        Activity launcher = StartApp.launch();
        // With no welcome flag saved, the launcher finishes itself and starts the welcome screen.
        assertTrue(launcher.isFinishing());
        Activity welcome = StartApp.open(shadowOf(launcher).getNextStartedActivity());
        assertEquals("Compax", ((TextView) welcome.findViewById(R.id.welcome_name)).getText().toString());
        assertEquals(R.drawable.preview_analog, shadowOf(((ImageView) welcome.findViewById(R.id.welcome_preview)).getDrawable()).getCreatedFromResId());
        welcome.findViewById(R.id.welcome_start).performClick();
        Activity config = StartApp.open(shadowOf(welcome).getNextStartedActivity());
        assertEquals(WatchFaceCompanionConfigActivity.class, config.getClass());
        // Once the welcome start button has been used, a new launch stays open.
        assertFalse(StartApp.launch().isFinishing());
        // Nothing was saved before: the Default preset is the config.
        assertEquals(2, mConfig.getInt("INTERACTIV_MODE"));
    }

    @Test
    public void previewShowsTheCurrentTime() throws Exception {
        Activity activity = openConfig();
        Bitmap now = preview(activity);
        // The preview reads the real clock, which Robolectric does not move: wait a real second.
        Thread.sleep(1000);
        assertFalse(now.sameAs(preview(activity)));
    }

    @Test
    public void presetIsSavedShownAndSentToTheWatch() throws Exception {
        Activity activity = openConfig();
        Bitmap before = preview(activity);
        ViewGroup presets = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.presets).getView();
        // The buttons follow preset order, so child 6 is the seventh preset.
        assertEquals("Military", ((TextView) presets.getChildAt(6)).getText().toString());
        presets.getChildAt(6).performClick();
        assertEquals(-12345273, mConfig.getInt("ELEMENTS_COLOR"));
        assertEquals(9, mConfig.getInt("BACKGROUND_IDX"));
        assertFalse(before.sameAs(preview(activity)));
        // Child 15 of the settings list is the background index spinner.
        Spinner backgroundIndex = (Spinner) ((ViewGroup) activity.findViewById(R.id.settings)).getChildAt(15);
        assertEquals(9, backgroundIndex.getSelectedItemPosition());
        // Messages are recorded as "path data"; the last one must be the whole config with the
        // preset's values.
        String sent = mWatch.getReceived().get(mWatch.getReceived().size() - 1);
        assertTrue(sent, sent.startsWith("/config ") && sent.contains(";DRIVER_NAME=COMPAX;") && sent.contains(";ELEMENTS_COLOR=-12345273;"));
        // The node without the capability gets nothing.
        assertEquals(Collections.emptyList(), mOtherNode.getReceived());
    }

    @Test
    public void settingIsSavedShownAndSentToTheWatch() throws Exception {
        Activity activity = openConfig();
        Bitmap before = preview(activity);
        Spinner backgroundIndex = (Spinner) ((ViewGroup) activity.findViewById(R.id.settings)).getChildAt(15);
        backgroundIndex.setSelection(3);
        // The selection is handled later on the main looper, so the test polls until the value is
        // saved.
        StartApp.waitFor(() -> mConfig.getInt("BACKGROUND_IDX") == 3);
        assertEquals(3, mConfig.getInt("BACKGROUND_IDX"));
        assertFalse(before.sameAs(preview(activity)));
        // The watch receives the config string exactly as BridgeConfig prints it.
        assertTrue(mWatch.getReceived().contains("/config " + mConfig));
        // After the node state is reset, a second change must still be saved.
        Wearable.reset();
        backgroundIndex.setSelection(4);
        StartApp.waitFor(() -> mConfig.getInt("BACKGROUND_IDX") == 4);
        assertEquals(4, mConfig.getInt("BACKGROUND_IDX"));
    }

    @Test
    public void batteriesAndWatchValuesShowInThePreview() throws Exception {
        // Level 134 of scale 200 gives 67 percent for the phone battery widget.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 134).putExtra(BatteryManager.EXTRA_SCALE, 200));
        Activity activity = openConfig();
        WatchFaceView preview = StartApp.preview(activity);
        assertArrayEquals(new String[]{"67"}, preview.getPainter().mWBatteryMobile.getBridgeData().getValues());
        // Type 18 fills the watch battery widget and type 11 fills the right widget in this face.
        mWatch.sendToPhone(WatchLink.PATH_WIDGET, "18;80");
        mWatch.sendToPhone(WatchLink.PATH_WIDGET, "11;72");
        assertArrayEquals(new String[]{"80"}, preview.getPainter().mWBatteryWatch.getBridgeData().getValues());
        assertArrayEquals(new String[]{"72"}, preview.getPainter().mWidgetRight.getBridgeData().getValues());
        mWatch.getReceived().clear();
        // A request is answered with the phone battery only, since no location is set up here for
        // the weather.
        mWatch.sendToPhone(WatchLink.PATH_REQUEST, "");
        assertEquals(Collections.singletonList("/battery 67"), mWatch.getReceived());
    }

    @Test
    public void weatherFromTheServiceShowsAndGoesToTheWatch() throws Exception {
        // The server is started for the app's own key, and StartApp.weather also sets up the
        // location and permission.
        HttpServer server = StartApp.weather(mApp.getString(R.string.openweatherID));
        Activity activity = openConfig();
        // The weather arrives from a worker thread, so the test waits for the left widget to fill.
        assertTrue(StartApp.waitFor(() -> leftValues(activity).length > 0));
        server.stop(0);
        assertArrayEquals(new String[]{"12", "C"}, leftValues(activity));
        assertTrue(mWatch.getReceived().contains("/weather 12;C"));
    }

    @Test
    public void weatherRefusedOrWithoutLocationStaysEmpty() throws Exception {
        Activity noLocation = openConfig();
        // The first screen opens before any location is set up, so its request stops early.
        assertTrue(ShadowLog.getLogsForTag("WeatherRequest").get(0).msg.contains("no location"));
        HttpServer server = StartApp.weather("wrong key");
        Activity refused = openConfig();
        // The second screen has a location but a key the server refuses; the test waits for its
        // log entry.
        assertTrue(StartApp.waitFor(() -> ShadowLog.getLogsForTag("WeatherRequest").size() > 1));
        server.stop(0);
        assertTrue(ShadowLog.getLogsForTag("WeatherRequest").get(1).msg.contains("refused 401"));
        // Neither failure fills the left widget.
        assertEquals(0, leftValues(noLocation).length + leftValues(refused).length);
    }

    @Test
    public void bannerForTheAppsAdUnit() throws Exception {
        // The banner is the first child of the ad container and must use the app's ad unit.
        AdView banner = (AdView) ((ViewGroup) openConfig().findViewById(R.id.ad)).getChildAt(0);
        assertEquals(mApp.getString(R.string.adUnitId), banner.getAdUnitId());
        assertEquals("Ad", banner.getText().toString());
        assertTrue(banner.isShown() && banner.getHeight() > 0);
    }

    @Test
    public void presetParsing() {
        // B=x, =3 and C are dropped, while A, D and the text value of DRIVER_NAME are kept and
        // printed in that order, each followed by a separator.
        mConfig.apply("A=1;DRIVER_NAME=COMPAX;B=x;=3;C;D=-5");
        assertEquals("A=1;D=-5;DRIVER_NAME=COMPAX;", mConfig.toString());
        assertFalse(mConfig.getAll().containsKey("B"));
    }
}
