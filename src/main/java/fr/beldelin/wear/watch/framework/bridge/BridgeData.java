package fr.beldelin.wear.watch.framework.bridge;

/**
 * A widget's current values, as the bridge between phone and watch delivers them; none until the
 * first delivery.
 */
public class BridgeData {
    private String[] mValues = new String[0];

    public void setValues(String... values) {
        mValues = values;
    }

    public String[] getValues() {
        return mValues;
    }
}
