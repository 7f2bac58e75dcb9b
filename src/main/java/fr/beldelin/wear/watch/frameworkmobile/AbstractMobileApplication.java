/*
 * Base Application for a watch face's phone app: it starts Google Mobile Ads with the ad app id
 * its subclass returns. Each subclass supplies the capability, activity classes, weather key, ad
 * ids, names and preview icon that the shared phone code reads.
 */
package fr.beldelin.wear.watch.frameworkmobile;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

/**
 * The phone app: each watch face app supplies its screens, resources and service ids.
 */
public abstract class AbstractMobileApplication extends Application {
    /**
     * Shared preferences file for the app's own settings; WeatherRequest reads its URL override
     * from it.
     */
    public static final String PREFERENCES = "mobile_app";

    @Override
    public void onCreate() {
        super.onCreate();
        // getAdAppId runs here, so a subclass must be able to answer it before any state it sets
        // up later in its own onCreate.
        MobileAds.initialize(this, getAdAppId());
    }

    public abstract String getWearCapability();

    public abstract Class<?> getConfigClass();

    public abstract Class<?> getWatchFaceViewClass();

    public abstract Class<?> getWelcomeClass();

    public abstract String getOwmId();

    public abstract String getAdAppId();

    public abstract String getAdUnitId();

    public abstract String getAppName();

    public abstract String getAppNameWF();

    public abstract int getPreviewIcon();
}
