package lib.common.transfer.api;

import android.content.Context;
import android.net.Uri;

/**
 * The content URIs of DmTransferProvider, under the authority "<package>.transfer".
 */
public class TransferContract {
    public static Uri TRANSFERS_URI;
    public static Uri DOWNLOADS_URI;
    public static Uri UPLOADS_URI;
    public static Uri TRAFFIC_URI;
    public static Uri PUSHES_URI;
    public static Uri CLOUDS_MSG_URI;

    /** Builds the URIs from the app's package name. */
    public static void init(Context context) {
        Uri base = Uri.parse("content://" + context.getPackageName() + ".transfer");
        TRANSFERS_URI = Uri.withAppendedPath(base, "transfer");
        DOWNLOADS_URI = Uri.withAppendedPath(base, "download");
        UPLOADS_URI = Uri.withAppendedPath(base, "upload");
        TRAFFIC_URI = Uri.withAppendedPath(base, "traffic");
        PUSHES_URI = Uri.withAppendedPath(base, "push");
        CLOUDS_MSG_URI = Uri.withAppendedPath(base, "cloud_upload");
    }
}
