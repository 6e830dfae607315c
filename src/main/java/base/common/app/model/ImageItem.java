package base.common.app.model;

/** One guide picture of the permission guide (setting/LimitActivity): its image resource. */
public class ImageItem {
    public final int imageRes;

    public ImageItem(int imageRes) {
        this.imageRes = imageRes;
    }
}
