/*
 * Holds static ad state for the whole app. init builds the loader by reflection and starts the
 * first load. Each load runs AdLoadTask on a new thread, and its result returns through addAd into
 * ads, where element 0 is the ad painted and clicked. loaderThread is non-null from the start of a
 * load until AdLoadTask ends, and isLoading reports exactly that.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class AdManager {
    private static HG midlet;
    private static Vector ads;
    private static Thread loaderThread;
    /**
     * Text measured by measureBannerHeight; widthReserve is taken off the screen width before
     * wrapping it.
     */
    public static String bannerText = "";
    private static int widthReserve = 50;
    private static AdLoader adLoader;
    private static boolean started = false;

    // -- Initialization --

    public static void init(HG midlet, GameState state) {
        AdManager.midlet = midlet;
        ads = new Vector();

        AdConfig.getSetting("hg-ad-system", AdManager.midlet);
        String server = AdConfig.getSetting("hg-ad-server-url", AdManager.midlet);

        try {
            // The loader class is found by name at run time; if it is missing or is not an
            // AdLoader, the catch shows a different scene and no load starts.
            Class loaderClass = Class.forName("m");

            adLoader = (AdLoader) loaderClass.newInstance();
            adLoader.setServerUrl(server);

            HG.pushScene(26);
			HG.enableInput();
            // Passing true makes the task push its scene once the first ad arrives.
            loadAdsAsync(true);
        } catch (Exception ex) {
            HG.pushScene(29);
            HG.enableInput();
        }
    }

    // -- Ad Loading --

    public static void loadAds() {
        loadAdsAsync(false);
    }

    public static void loadAdsAsync(boolean showOnLoad) {
        loaderThread = new Thread(new AdLoadTask(showOnLoad));
        loaderThread.start();
    }

    public static boolean isLoading() {
        return (loaderThread != null);
    }

    protected static String readSetting(String key) {
        return AdConfig.getSetting(key, midlet);
    }

    public static void reportStatus(int scene) {
        HG.pushScene(scene);
    	HG.enableInput();
    }

    // -- Rendering --

    private static int measureBannerHeight() {
        // Height covers at most two wrapped lines of font 2 plus 5 pixels above and below; e.g.
        // three lines at a 12-pixel font give 2*12+10 = 34. A wrapping exception yields 0.
        int height = 0;
        String lines[];

        try {
            lines = HG.wrapText(bannerText, GameState.fonts[2], GameState.screenWidth - widthReserve, 0);
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            return height;
        }

        if (lines.length <= 2) {
            height = ((lines.length * GameState.fonts[2].getHeight()) + (2 * 5));
        } else {
            height = ((2 * GameState.fonts[2].getHeight()) + (2 * 5));
        }

        return height;
    }

    /**
     * Returns the banner height and draws only for a non-null g, so passing null measures without
     * painting. With no ad, or a current frame 1 pixel tall or less, nothing is drawn and 0 is
     * returned.
     */
    public static int paintBanner(Graphics g, int y) {
        int height = 0;

        if (ads == null || ads.isEmpty()) {
            height = 0;
        } else {
            ImageRotator ir;

            if ((ir = (ImageRotator) ads.elementAt(0)) == null || ir.currentImage() == null) {
                height = 0;
            } else if (ir.currentImage().getHeight() > 1) {
                if (ads == null || ads.isEmpty()) {
                    height = 0;
                } else {
                    ImageRotator ri;

                    if ((ri = (ImageRotator) ads.elementAt(0)) == null || ri.currentImage() == null) {
                        height = 0;
                    } else if (ri.currentImage().getHeight() > 1) {
                        height = ri.currentImage().getHeight();
                    } else {
                        height = measureBannerHeight();
                    }
                }

                if (g == null) {
                    return height;
                } else {
                    g.drawImage(ir.currentImage(), (GameState.screenWidth >> 1), y, 
							(Graphics.HCENTER | Graphics.TOP));
                }
            }
        }

        return height;
    }

    /**
     * Opens the ad's url through platformRequest and calls destroyApp2(false) when the platform
     * needs the app to exit first; request errors are swallowed. A fresh load then starts, so the
     * next ad replaces this one.
     */
    public static void onBannerClick() {
        String url;
        ImageRotator ad;

		if (ads != null && !ads.isEmpty()) {
	        Display.getDisplay(midlet).getCurrent();
		        ad = (ImageRotator)ads.elementAt(0);
		        url = ad.url;

	        if (url != null) {
                try {
					if (midlet.platformRequest(url)) {
						midlet.destroyApp2(false);
					}
                } catch (Exception e) {

                }
			}

            loadAdsAsync(false);
            GameState.refresh();
		}
    }

    // -- Internal Accessors --

    static AdLoader getAdLoader() {
        return adLoader;
    }

    /**
     * Clears loaderThread first, so isLoading turns false even for a null result. Items other than
     * ImageRotator are dropped, and if the list is then empty, scene 30 is pushed. Otherwise the
     * older of two ads is removed, keeping only the newest.
     */
    static void addAd(Object item) {
        loaderThread = null;
        if (item != null) {
            if (item instanceof ImageRotator) {
                ads.addElement(item);
            }

            if (ads.size() <= 0) {
                HG.pushScene(30);
				HG.enableInput();

                return;
            }

            if (ads.size() > 1) {
                ads.removeElementAt(0);
            }
        }
    }

    static Thread clearLoaderThread(Thread temp) {
        loaderThread = null;
        return null;
    }

    static Vector getAds() {
        return ads;
    }

    static void reportError(int scene) {
		HG.pushScene(scene);
		HG.enableInput();
	}
}
