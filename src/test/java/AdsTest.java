/*
 * Runs the ad flow against a local ad server, in fixed name order because each test starts where
 * the previous one left the game. Test a leaves the main menu shown, and b and c open the
 * interstitial (scene 27) from it with command 13. scene(n) waits up to 6 s for scene n with input
 * enabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** The ads: scene 24 to the main menu through a loaded ad, and the interstitials. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {
    static HttpServer server;

    @BeforeClass
    public static void launch() throws Exception {
        // Started before the MIDlet so the ad requested after scene 24 loads; with the server down
        // the prompt leads to scene 30 instead.
        server = AdServer.start(Emu.adPort());
        Emu.start();
        Emu.select((List) Emu.current(), 0);
        assertTrue(Emu.waitFor(() -> HG.currentScene == 24, 10000));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static boolean scene(int n) {
        return Emu.waitFor(() -> HG.currentScene == n && HG.inputEnabled, 6000);
    }

    @Test
    public void a_adLeadsThroughTheIntroToTheMainMenu() {
        Emu.key(-6);
        assertTrue(scene(25));
        assertEquals(1, AdManager.getAds().size());
        assertEquals("Placeholder ad: this space is for rent.", AdManager.bannerText);
        Emu.key(-6);
        assertTrue(Emu.waitFor(() -> GameState.state == 6 && !HG.inputEnabled, 3000));
        Emu.key(-5);
        assertTrue(scene(14));
        Emu.key(-6);
        assertTrue(scene(0));
    }

    @Test
    public void b_interstitialHoldsBackForFiveSeconds() {
        Emu.onUi(() -> HG.handleCommand(13));
        assertTrue(scene(27));
        Emu.key(-7);
        assertEquals(27, HG.currentScene);
        // frameDelay counts down the hold; the right soft press above was ignored while it was
        // still positive.
        assertTrue(Emu.waitFor(() -> GameState.frameDelay <= 0, 7000));
        Emu.key(-7);
        assertTrue(scene(0));
    }

    @Test
    public void c_acceptOpensTheAdLink() throws Exception {
        Emu.onUi(() -> HG.handleCommand(13));
        assertTrue(scene(27));
        Emu.key(-6);
        assertTrue(scene(0));
        String click = "http://127.0.0.1:" + Emu.adPort() + "/click";
        // Accepting has the device open the ad's click url, which shows up only in the emulator
        // log.
        assertTrue(Emu.waitFor(() -> Emu.log.indexOf(click) >= 0, 3000));
    }
}
