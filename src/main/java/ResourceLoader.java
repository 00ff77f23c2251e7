/**
 * Loads one stage of the game's resources on its own thread while GameState shows the loading
 * screen (state 9), then runs the HG command that the stage leaves in command.
 */
public final class ResourceLoader implements Runnable {
    int dialogType;
    int progress;
    int command;
    int count;

    /**
     * owner is the canvas or the MIDlet that asks for the stage; the last argument is unused.
     */
    ResourceLoader(Object owner, int stage, int unused) {
        dialogType = stage;
        GameState.dialog = this;
        GameState.setScreen(9);
        new Thread(this).start();
    }

    public void run() {
        HG.gameCanvas.loadStage(dialogType);
        // The loading screen (state 9) reads the dialog until the command has left that state.
        HG.handleCommand(command);
        // Cleared on the event thread, between two paints, as paint reads the dialog throughout.
        javax.microedition.lcdui.Display.getDisplay(HG.instance).callSerially(new Runnable() {
            public void run() {
                if (GameState.dialog == ResourceLoader.this) {
                    GameState.dialog = null;
                }
            }
        });
    }
}
