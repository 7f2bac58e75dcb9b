/*
 * Fetches the current temperature at the device's most recent known location from an
 * OpenWeatherMap current weather endpoint and hands it to a Callback on the main thread. fetch()
 * first picks a location with getLastLocation() and builds the query from the saved or default
 * base URL. It then makes the HTTP call on a new thread and posts back only successful results.
 */
package fr.beldelin.wear.watch.frameworkmobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import fr.beldelin.wear.watch.framework.utils.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The current weather at the last known location, from OpenWeatherMap's current weather call. Its
 * address is R.string.owm_url unless the setting PREF_URL of the app's preferences overrides it.
 */
public class WeatherRequest {
    private static final String TAG = "WeatherRequest";
    public static final String PREF_URL = "OWM_URL";

    public interface Callback {
        void onWeather(String temperature, String unit);
    }

    /**
     * Asks off the main thread and calls back on it with the rounded temperature and its unit
     * letter; calls nothing back when there is no location or the request fails.
     */
    public static void fetch(Context context, String key, boolean imperial, Callback callback) {
        Location location = getLastLocation(context);
        if (null == location) {
            Logger.d(TAG, "fetch: no location");
            return;
        }
        // The query adds lat, lon, units (metric or imperial) and the URL-encoded key, e.g. a key
        // "wrong key" becomes appid=wrong+key.
        String url = context.getSharedPreferences(AbstractMobileApplication.PREFERENCES, Context.MODE_PRIVATE).getString(PREF_URL, context.getString(R.string.owm_url))
                + "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
                + "&units=" + (imperial ? "imperial" : "metric") + "&appid=" + URLEncoder.encode(key);
        // The handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread calls fetch.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                // On an error status the error stream is read instead, so its body can be logged.
                InputStream body = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
                // The \A delimiter matches only the start of input, so next() returns the whole
                // body; an empty body throws and ends in the catch below.
                String json = new Scanner(body, "UTF-8").useDelimiter("\\A").next();
                if (code != HttpURLConnection.HTTP_OK) {
                    Logger.d(TAG, "fetch: refused " + code + " " + json);
                    return;
                }
                // Reads main.temp and rounds it half up, e.g. 12.4 becomes "12" and 12.5 becomes
                // "13".
                String temperature = String.valueOf(Math.round(new JSONObject(json).getJSONObject("main").getDouble("temp")));
                mainHandler.post(() -> callback.onWeather(temperature, imperial ? "F" : "C"));
            } catch (Exception e) {
                Logger.d(TAG, "fetch: failed " + e);
            }
        }).start();
    }

    private static Location getLastLocation(Context context) {
        // Only coarse location permission is checked; without it there is no location and fetch
        // stops.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Keeps the newest location across all enabled providers by timestamp; the result stays
        // null when no provider has one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (null != location && (null == last || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
