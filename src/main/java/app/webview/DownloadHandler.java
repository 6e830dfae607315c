/*
 * Handles downloads that the web page starts. It derives a file name from the URL, asks the user
 * to confirm in a dialog, and on confirmation queues the file with the system DownloadManager into
 * the public Downloads folder, showing a toast once the download is queued.
 */
package app.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.brivanix.kuaibao.R;

import app.dialog.NoticeDialog;
import app.util.sys.AppUtils;
import app.support.FileLogger;

public class DownloadHandler implements DownloadListener {
    public final WebViewFragment fragment;

    public DownloadHandler(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (FileLogger.isEnabled()) {
            FileLogger.debug("WebviewFragment", "onDownloadStart url=" + url);
        }
        int i = url.lastIndexOf('/');
        final String saveName;
        if (i != -1) {
            saveName = url.substring(i + 1);
        } else {
            saveName = url;
        }

        int n = saveName.indexOf('?');
        final String saveName2;
        if (n != -1) {
            saveName2 = saveName.substring(0, n);
        } else {
            saveName2 = saveName;
        }
        String saveName1;
        // A name with a dot is used as is. Without one, URLUtil.guessFileName builds the name from
        // the URL, the content disposition and the MIME type.
        if (saveName2.indexOf('.') != -1) {
            saveName1 = saveName2;
        } else {
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            saveName1 = fileName;
        }

        NoticeDialog dialog = new NoticeDialog(fragment.getActivity());
        dialog.layoutRes = R.layout.dialog_note2;
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onButtonClick(int which) {
                // Only the positive button queues the download. Any other button queues nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The same saveName1 appears in the confirm text, the destination and the
                    // toast, so the user sees the name that is written.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveName1);
                    DownloadManager downloadManager = (DownloadManager) fragment.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                    AppUtils.showToast(fragment.getString(R.string.download_queue, saveName1), Toast.LENGTH_SHORT);
                }
            }
        };
        dialog.contentText = fragment.getString(R.string.download_confirm, saveName1);
        dialog.show();

    }
}
