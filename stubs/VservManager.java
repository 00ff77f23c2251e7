// Stand-in for the start/end ad manager of the Vserv ad SDK. It is not the real product:
// it shows no ads and opens no network connection, it only hands control back to the MIDlet.

import java.util.Hashtable;

public class VservManager {

    private HG midlet;

    public VservManager(HG midlet, Hashtable config) {
        this.midlet = midlet;
    }

    // Where the start ad would be shown: the MIDlet is built and started at once.
    public void showAtStart() {
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    // Where the end ad would be shown: the MIDlet is told to finish at once.
    public void showAtEnd() {
        midlet.notifyDestroyed2();
    }
}
