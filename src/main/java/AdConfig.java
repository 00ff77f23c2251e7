/**
 * The ad settings, read from the MIDlet's application properties (jad or manifest).
 */
public final class AdConfig {
    static String getSetting(String key, HG midlet) {
        return midlet.getAppProperty(key);
    }
}
