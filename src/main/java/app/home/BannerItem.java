/*
 * Pairs a banner key, which is matched on click, with the drawable it shows.
 */
package app.home;

public class BannerItem {
    public String key;
    public int imageRes;

    public BannerItem(String key, int imageRes) {
        this.key = key;
        this.imageRes = imageRes;
    }
}
