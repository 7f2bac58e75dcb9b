/*
 * Shows the face's presets as a vertical column of buttons and writes a chosen preset into the
 * face's saved config. A subclass fills the parallel name and settings lists in fillDefault(),
 * which onCreate runs before anything reads them. onCreate also seeds an empty config with preset
 * 0, and applyPreset() saves a preset and then notifies the hosting activity.
 */
package fr.beldelin.wear.watch.frameworkmobile.preset;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the presets that fillDefault() adds, by name; choosing one saves all its settings and
 * tells the activity (an OnPresetAppliedListener). With nothing saved yet, the first one is the
 * config.
 */
public abstract class AbstractPresetFragment extends Fragment {
    public interface OnPresetAppliedListener {
        void onPresetApplied();
    }

    /**
     * Parallel lists: index i holds the name and the settings string of the same preset, in the
     * order they were added.
     */
    private final List<String> mNames = new ArrayList<>();
    private final List<String> mSettings = new ArrayList<>();

    protected abstract void fillDefault();

    protected void addDefaultPreset(String name, String settings) {
        mNames.add(name);
        mSettings.add(settings);
    }

    public String getPreset(int position) {
        return mSettings.get(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillDefault();
        BridgeConfig config = getConfig();
        // An empty config gets the first preset, so fillDefault must add at least one or
        // getPreset(0) throws.
        if (config.isEmpty()) {
            config.apply(getPreset(0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        // Button order matches preset order, so child i of the returned layout applies preset i.
        for (int i = 0; i < mNames.size(); i++) {
            final int position = i;
            Button button = new Button(getActivity());
            button.setText(mNames.get(i));
            button.setOnClickListener(v -> applyPreset(position));
            list.addView(button);
        }
        return list;
    }

    /**
     * The host activity must implement OnPresetAppliedListener, or the cast after saving throws;
     * by then the settings are already applied.
     */
    public void applyPreset(int position) {
        getConfig().apply(getPreset(position));
        ((OnPresetAppliedListener) getActivity()).onPresetApplied();
    }

    private BridgeConfig getConfig() {
        // Builds a new BridgeConfig on each call, keyed by the app's watch face name; the fragment
        // must be attached and its application must extend AbstractMobileApplication.
        return new BridgeConfig(getActivity(), ((AbstractMobileApplication) getActivity().getApplication()).getAppNameWF());
    }
}
