/**
 * Prepares the main menu while the game loads: each application property "hg-menu-k" (k = 1,
 * 2, ...) of the form "text id,url" adds an entry before Play that runs command 204 with extra
 * value k, which ExternalAction turns back into the url.
 */
public final class MenuScreen {
    static void open(HG midlet) {
        for (int k = 1; ExternalAction.resolve(k) != null; k++) {
            String entry = midlet.getAppProperty("hg-menu-" + k);
            HG.insertCommand(0, HG.findScene(0, 76), Integer.parseInt(entry.substring(0, entry.indexOf(',')).trim()), 204, 0, k);
        }
    }
}
