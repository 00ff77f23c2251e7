/**
 * Loads one ad from the ad server. AdManager finds the implementation by name.
 */
public interface AdLoader {
    void setServerUrl(String url);

    /**
     * Blocks until the ad is read and returns it as an ImageRotator; a failure throws.
     */
    Object load() throws Exception;
}
