import javax.microedition.lcdui.Graphics;

/**
 * The screen that takes over update, drawing, keys and pointer in GameState state 7.
 */
public final class GameEngine {
    private HG midlet;

    GameEngine(HG midlet) {
        this.midlet = midlet;
    }

    void show() {
        // pending
    }

    void update() {
        // pending
    }

    void draw(Graphics g) {
        // pending
    }

    void handlePointer(int x, int y) {
        // pending
    }

    void handleKeyInput() {
        // pending
    }
}
