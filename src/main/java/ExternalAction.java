/**
 * The action behind a main menu entry with command 204: the url that the application property
 * "hg-menu-k" names for the entry's extra value k (see MenuScreen).
 */
public final class ExternalAction {
    static String resolve(int extra) {
        String entry = HG.instance.getAppProperty("hg-menu-" + extra);
        return entry == null || entry.indexOf(',') < 0 ? null : entry.substring(entry.indexOf(',') + 1).trim();
    }

    /**
     * Asks the device to open the url; a device that must close the MIDlet first ends it.
     */
    static void execute(String url) {
        try {
            if (url != null && HG.instance.platformRequest(url)) {
                HG.instance.destroyApp2(false);
            }
        } catch (Exception ex) {
        }
    }
}
