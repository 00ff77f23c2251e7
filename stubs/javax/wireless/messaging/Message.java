// Stand-in for the JSR 120 (Wireless Messaging API) Message type, which neither the
// registries nor MicroEmulator provide. Not the real API: only what the game uses.

package javax.wireless.messaging;

public interface Message {
}
