/**
 * Prepares the main menu while the game loads.
 */
public final class MenuScreen {
    static void open(HG midlet) {
        // pending
    }
}
