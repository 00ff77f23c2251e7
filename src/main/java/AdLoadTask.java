/*
 * Performs one background ad fetch: the loader's result goes to AdManager.addAd, which also clears
 * the loading flag. On any exception this task clears the flag itself and reports an error only
 * when no earlier ad is held.
 */
import java.io.IOException;

final class AdLoadTask implements Runnable {
    private final boolean showOnLoad;

    // -- Lifecycle --

    AdLoadTask(boolean showOnLoad) {
        this.showOnLoad = showOnLoad;
    }

    // -- Operations --

    public final void run() {
        try {
            AdManager.addAd(AdManager.getAdLoader().load());

            // Only the first load, started from AdManager.init, passes true.
            if (showOnLoad) {
				HG.pushScene(25);
			}
        } catch (Exception ex) {
            AdManager.clearLoaderThread(null);

            if (AdManager.getAds() != null && AdManager.getAds().size() > 0) {
                // an earlier ad is still available, so no error is reported
            } else if (ex instanceof IOException) {
                AdManager.reportError(30);
            } else if (ex instanceof SecurityException) {
                AdManager.reportError(32);
            } else {
                AdManager.reportError(30);
            }
        }
    }
}
