// Stand-in for an SMS network under MicroEmulator. Not a real messaging stack: nothing is
// sent anywhere. MicroEmulator's Connector looks up "org.microemu.cldc.<scheme>.Connection"
// for a URL, so Connector.open("sms://+123...") lands here.
// Each sent message is added to OUTBOX as String[]{address, text}, where address is the
// part of the URL after "sms://" (for example "+1234567"), and a line is printed.

package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    // Messages sent so far, each a String[]{address, text}.
    public static Vector OUTBOX = new Vector();

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        Connection c = new Connection();
        String prefix = "sms://";
        if (name.startsWith(prefix)) {
            c.address = name.substring(prefix.length());
        } else {
            c.address = name;
        }
        return c;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        return new Text();
    }

    // The whole send holds OUTBOX: whoever holds it keeps the network busy, so the sender waits.
    public void send(Message message) throws IOException {
        synchronized (OUTBOX) {
            if (!isPhoneNumber(address)) {
                throw new IOException("Invalid address: " + address);
            }
            String text = "";
            if (message instanceof Text && ((Text) message).text != null) {
                text = ((Text) message).text;
            }
            OUTBOX.addElement(new String[] { address, text });
            System.out.println("SMS to " + address + ": " + text);
        }
    }

    public void close() throws IOException {
    }

    // An optional '+' and then at least 3 digits, nothing else.
    private static boolean isPhoneNumber(String s) {
        if (s == null) {
            return false;
        }
        int start = s.startsWith("+") ? 1 : 0;
        if (s.length() - start < 3) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    static class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
