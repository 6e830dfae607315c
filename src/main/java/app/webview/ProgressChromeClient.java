/*
 * Mirrors WebView load progress (0 to 100) into the fragment's progress bar and hides the bar at
 * 100. WebPageClient shows the bar again when a page starts.
 */
package app.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {
    public final WebViewFragment fragment;

    public ProgressChromeClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // progressBar is null when the layout has no progressbar view.
        if (fragment.progressBar != null) {
            fragment.progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                fragment.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
