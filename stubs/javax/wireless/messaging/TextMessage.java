// Stand-in for the JSR 120 (Wireless Messaging API) TextMessage type.
// Not the real API: only what the game uses.

package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}
