/*
 * Holds shared string constants: the key names for watch face settings (colours, background
 * choice, widget slots and corner shortcuts) plus three numbered text fields. It keeps no instance
 * state, so all values are reached statically.
 */
package fr.beldelin.wear.watch.common;

public class WatchFaceConfig {
    /**
     * Each key's value is its constant name without the KEY_ prefix, so a given key string maps to
     * exactly one constant.
     */
    public static final String KEY_ELEMENTS_COLOR        = "ELEMENTS_COLOR";
    public static final String KEY_BG_COLOR              = "BG_COLOR";
    public static final String KEY_BG_BLEND_COLOR        = "BG_BLEND_COLOR";
    public static final String KEY_BACKGROUND_SW         = "BACKGROUND_SW";
    public static final String KEY_BACKGROUND_COL        = "BACKGROUND_COL";
    public static final String KEY_BACKGROUND_IDX        = "BACKGROUND_IDX";
    public static final String KEY_DIGIT_TEXT_COLOR      = "DIGIT_TEXT_COLOR";
    public static final String KEY_WIDGETS_COLOR         = "WIDGETS_COLOR";
    /**
     * Three widget slot keys, one per position suffix.
     */
    public static final String KEY_WIDGET_LEFT           = "WIDGET_LEFT";
    public static final String KEY_WIDGET_RIGHT          = "WIDGET_RIGHT";
    public static final String KEY_WIDGET_CENTER         = "WIDGET_CENTER";
    /**
     * Four shortcut keys, one per name suffix.
     */
    public static final String KEY_SHORTCUT_TLEFT        = "SHORTCUT_TLEFT";
    public static final String KEY_SHORTCUT_BLEFT        = "SHORTCUT_BLEFT";
    public static final String KEY_SHORTCUT_TRIGHT       = "SHORTCUT_TRIGHT";
    public static final String KEY_SHORTCUT_BRIGHT       = "SHORTCUT_BRIGHT";

    /**
     * Three ordered pieces, numbered 1 to 3; unlike the keys above they are not final, so they can
     * be reassigned at runtime.
     */
    public static String base64EncodedPublicKey1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvM/YEfHUOCjQv+yHABQMGPf5w1RltzF0QQPcohsJfmAuOH0cC30Xql4QAkmtuXPr4Nk7VZzXQgXxO";
    public static String base64EncodedPublicKey2 = "C5/pi7OOxpnks0vsI1YLPzbobvLXlGdrMYxcbT6uY3cAR7wdJnaUSH9e45G2RwxwbGXE7wihoqRmyexVPAIioN6cnirVlfRl3X4ozITkuWz0FaV1Mw4Rj8Yar3w8h4IV9WGmWI+mXhP";
    public static String base64EncodedPublicKey3 = "GTnubgOGi4sVOnalgc/5TOBL1/gTe74jgp8hFXZiFhS9p9OrV8vqTSgykyhj6oALCn78IF8POVxTv1DjCYm3h0kYaMjNjSckZ0CT6k8JwfBbCwhr5znv6uvOK45LaQIDAQAB";
}
