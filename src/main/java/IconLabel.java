/**
 * An icon (a sprite id) followed by a label, laid out by HudRenderer in a text layout.
 */
public final class IconLabel {
    short id;
    String text;

    IconLabel(short id, String text) {
        this.id = id;
        this.text = text;
    }
}
