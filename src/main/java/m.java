import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * The game's ad loader, which AdManager finds by name. It reads one ad from the ad server over
 * HTTP: the click url and the banner text (each as UTF, the url may be empty), the number of
 * frames (int), then for each frame its delay in ms and its PNG (int, int length, the bytes).
 */
public class m implements AdLoader {
    private String serverUrl;

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public Object load() throws Exception {
        HttpConnection connection = (HttpConnection) Connector.open(serverUrl);
        DataInputStream in = null;
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("ad server answered " + connection.getResponseCode());
            }
            in = connection.openDataInputStream();
            String clickUrl = in.readUTF();
            String text = in.readUTF();
            Vector frames = new Vector();
            for (int n = in.readInt(); n > 0; n--) {
                int delay = in.readInt();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                frames.addElement(new AdFrame(Image.createImage(png, 0, png.length), delay));
            }
            if (frames.isEmpty()) {
                throw new IOException("the ad has no image");
            }
            AdManager.bannerText = text;
            return new ImageRotator("png", frames, clickUrl.length() > 0 ? clickUrl : null);
        } finally {
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }
}
