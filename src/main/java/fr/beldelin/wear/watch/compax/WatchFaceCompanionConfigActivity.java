/*
 * Starts the welcome screen once on the very first launch and otherwise builds the config screen,
 * with a preview view made by reflection, an ad banner and one spinner per setting built from
 * resource arrays. A spinner choice writes the int to BridgeConfig, and onConfigChanged then
 * redraws the preview and sends the whole config string through WatchLink. As the WatchLink
 * listener, it routes widget values into the preview and answers data requests with the phone
 * battery and weather. After a preset is applied, the spinners are re-synced from the saved
 * values. mConfig and mView must exist before the spinners are added, and mWatchLink before any
 * change can be sent.
 */
package fr.beldelin.wear.watch.compax;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.WatchLink;
import fr.beldelin.wear.watch.frameworkmobile.WeatherRequest;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launcher: on the very first start it opens the welcome screen instead. Else the live
 * preview, the ad banner, the presets and a choice for each setting; every change is saved, shown
 * and sent to the watch.
 */
public class WatchFaceCompanionConfigActivity extends Activity implements AbstractPresetFragment.OnPresetAppliedListener, WatchLink.Listener {
    /**
     * Key of a flag in the app's own preferences, separate from the face config. It is saved as
     * true before redirecting, so the welcome screen shows once even if it is left without its
     * button.
     */
    public static final String PREF_WELCOMED = "WELCOMED";

    /**
     * Each key gets a spinner over the same palette; settings appear on screen in the order they
     * are added.
     */
    private static final String[] COLOR_KEYS = {WatchFaceConfig.KEY_ELEMENTS_COLOR, WatchFaceConfig.KEY_BG_COLOR, WatchFaceConfig.KEY_BG_BLEND_COLOR,
            WatchFaceConfig.KEY_DIGIT_TEXT_COLOR, WatchFaceConfig.KEY_WIDGETS_COLOR, WatchFaceConfig.KEY_BACKGROUND_COL};
    private static final String[] WIDGET_KEYS = {WatchFaceConfig.KEY_WIDGET_LEFT, WatchFaceConfig.KEY_WIDGET_CENTER, WatchFaceConfig.KEY_WIDGET_RIGHT};
    private static final String[] SHORTCUT_KEYS = {WatchFaceConfig.KEY_SHORTCUT_TLEFT, WatchFaceConfig.KEY_SHORTCUT_TRIGHT,
            WatchFaceConfig.KEY_SHORTCUT_BLEFT, WatchFaceConfig.KEY_SHORTCUT_BRIGHT};

    private AbstractMobileApplication mApp;
    private BridgeConfig mConfig;
    private WatchFaceView mView;
    private WatchLink mWatchLink;
    /**
     * Insertion order matches screen order; onPresetApplied walks this map to reselect each
     * spinner, whose tag holds its values array.
     */
    private final Map<String, Spinner> mSpinners = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (AbstractMobileApplication) getApplication();
        SharedPreferences preferences = getSharedPreferences(AbstractMobileApplication.PREFERENCES, MODE_PRIVATE);
        // A missing flag reads false, so only a launch that never saved it counts as first.
        if (!preferences.getBoolean(PREF_WELCOMED, false)) {
            preferences.edit().putBoolean(PREF_WELCOMED, true).apply();
            startActivity(new Intent(this, mApp.getWelcomeClass()));
            finish();
            // Nothing else is built on this path, so mWatchLink stays null, which onDestroy allows
            // for.
            return;
        }
        setContentView(R.layout.activity_config);
        // Must come before addSetting, which reads each key's saved value to preselect its
        // spinner.
        mConfig = new BridgeConfig(this, mApp.getAppNameWF());
        try {
            // The view class must have a public constructor taking a Context; any reflection
            // failure is rethrown as IllegalStateException and stops the start.
            mView = (WatchFaceView) mApp.getWatchFaceViewClass().getConstructor(Context.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ((ViewGroup) findViewById(R.id.preview)).addView(mView);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(mApp.getAdUnitId());
        ((ViewGroup) findViewById(R.id.ad)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());

        // Missing entries read as 0. Names are the colour as 8-digit ARGB hex, e.g. 0xFFFF0000
        // gives "#FFFF0000".
        TypedArray palette = getResources().obtainTypedArray(R.array.palette);
        int[] colors = new int[palette.length()];
        String[] colorNames = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = palette.getColor(i, 0);
            colorNames[i] = String.format("#%08X", colors[i]);
        }
        // The typed array is released once its colours are copied out.
        palette.recycle();
        // Only the count of bg_arrays is used. Names are 1-based while values are 0-based, e.g. 3
        // backgrounds give names "1","2","3" for values 0,1,2.
        TypedArray backgroundArray = getResources().obtainTypedArray(R.array.bg_arrays);
        String[] backgroundNames = new String[backgroundArray.length()];
        backgroundArray.recycle();
        for (int i = 0; i < backgroundNames.length; i++) {
            backgroundNames[i] = String.valueOf(i + 1);
        }
        String[] shortcutNames = getResources().getStringArray(R.array.shortcut_labels);
        for (String key : COLOR_KEYS) {
            addSetting(key, colors, colorNames, true);
        }
        // The switch saves 0 or 1, shown with the two names of off_on.
        addSetting(WatchFaceConfig.KEY_BACKGROUND_SW, new int[]{0, 1}, getResources().getStringArray(R.array.off_on), false);
        addSetting(WatchFaceConfig.KEY_BACKGROUND_IDX, indexes(backgroundNames.length), backgroundNames, false);
        // widget_types and widget_type_names must line up one to one: name i is shown for value i.
        int[] widgetTypes = getResources().getIntArray(R.array.widget_types);
        String[] widgetTypeNames = getResources().getStringArray(R.array.widget_type_names);
        for (String key : WIDGET_KEYS) {
            addSetting(key, widgetTypes, widgetTypeNames, false);
        }
        for (String key : SHORTCUT_KEYS) {
            // A shortcut's saved value is its index in shortcut_labels.
            addSetting(key, indexes(shortcutNames.length), shortcutNames, false);
        }

        mWatchLink = new WatchLink(this, mApp.getWearCapability(), this);
        // The request code is not checked. onDataRequested runs now and again from
        // onRequestPermissionsResult, so weather is fetched again once the user answers.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        onDataRequested();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs whatever the answer, granted or not.
        onDataRequested();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate left early for the welcome screen.
        if (null != mWatchLink) {
            mWatchLink.close();
        }
        super.onDestroy();
    }

    /**
     * A spinner for one setting: the choices' values and the names it shows, colour choices shown
     * in their colour.
     */
    private void addSetting(String key, int[] values, String[] names, boolean isColor) {
        TextView label = new TextView(this);
        // The label shows the raw config key.
        label.setText(key);
        Spinner spinner = new Spinner(this);
        // The tag keeps the values so onPresetApplied can map a saved value back to a position.
        spinner.setTag(values);
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return paint(super.getView(position, convertView, parent), position);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return paint(super.getDropDownView(position, convertView, parent), position);
            }

            private View paint(View view, int position) {
                // Only colour spinners are painted. Text is black when luminance is above 0.5,
                // else white, e.g. white (luminance 1) gets black text.
                if (isColor) {
                    view.setBackgroundColor(values[position]);
                    ((TextView) view).setTextColor(Color.luminance(values[position]) > 0.5f ? Color.BLACK : Color.WHITE);
                }
                return view;
            }
        });
        // A saved value not among the choices selects position 0; an unsaved key reads 0, which is
        // looked up like any other value.
        spinner.setSelection(indexOf(values, mConfig.getInt(key)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection equal to the saved value, such as the one set above or by
                // onPresetApplied, writes and sends nothing.
                if (values[position] != mConfig.getInt(key)) {
                    mConfig.setInt(key, values[position]);
                    onConfigChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSpinners.put(key, spinner);
        LinearLayout settings = findViewById(R.id.settings);
        settings.addView(label);
        settings.addView(spinner);
    }

    private static int[] indexes(int count) {
        // e.g. count 3 gives {0, 1, 2}; count 0 gives an empty array.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i;
        }
        return values;
    }

    /**
     * The first match wins for duplicate values; no match returns 0, so the spinner falls back to
     * its first choice.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The one place a saved change goes out: the preview shows it and the watch gets the whole
     * config.
     */
    private void onConfigChanged() {
        // The preview is updated first, then the watch gets the full config in toString's
        // KEY=value; form.
        mView.applyConfig();
        mWatchLink.send(WatchLink.PATH_CONFIG, mConfig.toString());
    }

    @Override
    public void onPresetApplied() {
        // Each spinner is moved to the value now saved; its listener then sees no difference, so
        // the single onConfigChanged below does the only send.
        for (Map.Entry<String, Spinner> entry : mSpinners.entrySet()) {
            entry.getValue().setSelection(indexOf((int[]) entry.getValue().getTag(), mConfig.getInt(entry.getKey())));
        }
        onConfigChanged();
    }

    @Override
    public void onWidgetValues(int type, String... values) {
        // Values pushed through WatchLink go straight to the preview's widgets of that type.
        mView.setValues(type, values);
    }

    /**
     * Shows the phone battery and the weather in the preview and sends them to the watch.
     */
    @Override
    public void onDataRequested() {
        // A null level leaves the preview untouched and not marked ready.
        String level = mWatchLink.sendBattery();
        if (null != level) {
            mView.setValues(InteractiveAreaWidget.TYPE_BATTERY_MOBILE, level);
            mView.setDataReady();
        }
        // A WEATHER_UNIT of 1 is passed as true. The callback shows the result and sends it joined
        // by ";", e.g. "21" and "C" give "21;C".
        WeatherRequest.fetch(this, mApp.getOwmId(), mConfig.getInt("WEATHER_UNIT") == 1, (temperature, unit) -> {
            mView.setValues(InteractiveAreaWidget.TYPE_WEATHER, temperature, unit);
            mWatchLink.send(WatchLink.PATH_WEATHER, temperature + ";" + unit);
        });
    }
}
