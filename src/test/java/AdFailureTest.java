import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** With the ad server down the ad prompt leads to scene 30; Retry loads once it is back. */
public class AdFailureTest {
    @Test
    public void retryLoadsOnceTheServerIsBack() throws Exception {
        Emu.start();
        Emu.select((List) Emu.current(), 0);
        assertTrue(Emu.waitFor(() -> HG.currentScene == 24, 10000));
        Emu.key(-6);
        assertTrue(Emu.waitFor(() -> HG.currentScene == 30 && HG.inputEnabled, 6000));
        HttpServer server = AdServer.start(Emu.adPort());
        try {
            Emu.key(-6);
            assertTrue(Emu.waitFor(() -> HG.currentScene == 25, 6000));
        } finally {
            server.stop(0);
        }
    }
}
