/**
 * The action behind a main menu item with command 204, named by the item's extra value.
 */
public final class ExternalAction {
    static String resolve(int extra) {
        // pending
        return null;
    }

    static void execute(String action) {
        // pending
    }
}
