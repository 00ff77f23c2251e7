// Stand-in for the analytics agent of the Vserv ad SDK. It is not the real product:
// it records nothing and opens no network connection.

import java.util.Hashtable;

public class VservAgent {

    public VservAgent(HG midlet, Hashtable config) {
    }

    // The real agent would report a session start; the stand-in does nothing.
    public void showAtStart() {
    }

    // The real agent would report a session end; the stand-in does nothing.
    public void showAtEnd() {
    }
}
