/*
 * Helpers to drive the phone app under Robolectric, plus one test that starts it twice and saves a
 * PNG of each screen. launch() and open() build activities from intents, and waitFor() runs
 * main-looper work posted by other threads. preview() and snapshot() capture the face preview.
 * weather() prepares a local weather server, the URL override, the permission and a last known
 * location, so WeatherRequest has everything it needs.
 */
package fr.beldelin.wear.watch.compax;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.sun.net.httpserver.HttpServer;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.WatchLink;
import fr.beldelin.wear.watch.frameworkmobile.WeatherRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.function.BooleanSupplier;

import standin.WeatherServer;

/**
 * The README start: the app under Robolectric, started twice from the launcher intent of the
 * manifest, with a stand-in watch, the OpenWeatherMap stand-in and a location near Paris. Writes a
 * PNG of the screen each start shows. Run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts whichever activity the manifest's launcher intent names.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity open(Intent intent) throws Exception {
        // setup() takes the activity through creation up to resumed and visible before returning
        // it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Runs what other threads hand to the main thread until the condition holds, 5 s at most.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; each round runs the tasks posted to the main
        // looper, such as the weather callback.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check tells the caller whether the condition held or the time ran out.
        return condition.getAsBoolean();
    }

    static Bitmap snapshot(View view) {
        // The view must already have a non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static WatchFaceView preview(Activity activity) {
        // The face view is the first child of the preview container.
        return (WatchFaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
    }

    /**
     * Points the weather at the stand-in and puts the device near Paris.
     */
    static HttpServer weather(String key) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = WeatherServer.start(key, "stubs/host/places.csv");
        app.getSharedPreferences(AbstractMobileApplication.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(WeatherRequest.PREF_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather").apply();
        // These steps meet the checks getLastLocation makes: coarse permission, an enabled
        // provider and a last known location from it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.9);
        location.setLongitude(2.4);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        return server;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Wearable.reset();
        Node watch = Node.connect("watch", app.getString(R.string.capabilityWear));
        // Level 67 of scale 100, so the phone battery shows 67.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 67).putExtra(BatteryManager.EXTRA_SCALE, 100));
        HttpServer server = weather(app.getString(R.string.openweatherID));
        for (int run = 1; run <= 2; run++) {
            Activity activity = launch();
            // If the launcher finishes at once, the screen it started is opened and captured;
            // otherwise the launcher is the config screen itself.
            if (activity.isFinishing()) {
                activity = open(shadowOf(activity).getNextStartedActivity());
            } else {
                // On the config screen the watch reports its battery, and the run waits for the
                // weather to reach the left widget before capturing.
                watch.sendToPhone(WatchLink.PATH_WIDGET, "18;80");
                Activity config = activity;
                waitFor(() -> preview(config).getPainter().mWidgetLeft.getBridgeData().getValues().length > 0);
            }
            System.out.print(activity.getClass().getSimpleName() + ": ");
            DrawFace.write(snapshot(activity.getWindow().getDecorView()), "start-" + run);
        }
        server.stop(0);
        // Prints every message the watch node got across both runs.
        System.out.println("The watch received: " + watch.getReceived());
    }
}
