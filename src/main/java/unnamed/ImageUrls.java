/*
 * Holds a picture base URL and a flag; only the thumbnail URL is built from the base URL.
 */
package unnamed;

public class ImageUrls {

    private String baseUrl;
    protected final String thumbSuffix = "_tn320.jpg";
    protected final String backgroundSuffix = "_bg160.jpg";

    private boolean flag;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * With no base URL set, string concatenation yields a URL starting with null.
     */
    public String getThumbUrl() {
        return baseUrl + thumbSuffix;
    }

    public boolean isFlagSet() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

}
