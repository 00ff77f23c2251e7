import javax.microedition.lcdui.Graphics;

/**
 * The screen that takes over update, drawing, keys and pointer in GameState state 7 (HG command
 * 14). It has nothing of its own to show: a blank screen that any key or tap leaves for the main
 * menu.
 */
public final class GameEngine {
    private HG midlet;

    GameEngine(HG midlet) {
        this.midlet = midlet;
    }

    /** Entered: no key pressed before counts. */
    void show() {
        GameState.clearFlags();
    }

    /** Nothing moves on this screen. */
    void update() {
    }

    void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    void handlePointer(int x, int y) {
        HG.handleCommand(6);
    }

    void handleKeyInput() {
        if (GameState.hasFlag(99)) {
            HG.handleCommand(6);
        }
    }
}
