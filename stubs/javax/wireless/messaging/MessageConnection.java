// Stand-in for the JSR 120 (Wireless Messaging API) MessageConnection type.
// Not the real API: only what the game uses.

package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {

    // Makes an empty message of the given type ("text").
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
