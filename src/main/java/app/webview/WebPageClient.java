/*
 * Decides which links the WebView loads itself and tracks page start and finish for the fragment.
 * An http(s) link without a query loads in place. With a query, "ji=2" opens the link in a new
 * WebViewActivity, and "ji=1" sends result 1 when hosted in a WebViewActivity. onPageStarted
 * stores the URL in pageUrl, which the fragment's JS bridge checks before handing out the access
 * key.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.web.WebViewActivity;

import app.support.FileLogger;
import app.ui.base.UrlTokens;

public class WebPageClient extends WebViewClient {
    public final WebViewFragment fragment;

    public WebPageClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (FileLogger.isEnabled()) {
            FileLogger.debug("WebviewFragment", "shouldOverrideUrlLoading url=" + url);
        }
        // Returning true stops the WebView from loading the URL. Because the flag starts true, any
        // scheme other than http or https is never loaded.
        boolean goOn = true;
        if (url.startsWith("https://")
                || url.startsWith("http://")) {
            // Only the text from the last '?' onward is searched. So "ji=2" in the path alone does
            // not count.
            int idx = url.lastIndexOf('?');
            if (idx != -1) {
                // "ji=2" in the query opens the link in a new page, "ji=1" closes this one
                goOn = url.indexOf("ji=2", idx) != -1;
                if (goOn) {
                    Intent intent = new Intent(fragment.getContext(), WebViewActivity.class);
                    intent.putExtra(UrlTokens.urlToken, url);
                    intent.putExtra("layout", R.layout.fragment_webview3);
                    fragment.startActivity(intent);
                    if (FileLogger.isEnabled()) {
                        FileLogger.debug("WebviewFragment", "start activity url=" + url);
                    }
                } else if (fragment.getActivity() instanceof WebViewActivity) {
                    // In any other activity, a query without "ji=2" returns false and loads in
                    // place. The same happens here when "ji=1" is also absent.
                    goOn = url.indexOf("ji=1", idx) != -1;
                    if (goOn) {
                        fragment.dispatchResult(1, WebViewFragment.NO_FLAG, null);
                    }
                }
            } else {
                // No query means false, so the WebView loads the link itself.
                goOn = false;
            }
        }
        return goOn;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The URL is stored at page start, so bridge calls made while the page loads compare
        // against this page and not the previous one.
        fragment.pageUrl = url;
        if (FileLogger.isEnabled()) {
            FileLogger.debug("WebviewFragment", "onPageStarted url=" + url);
        }
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (FileLogger.isEnabled()) {
            FileLogger.debug("WebviewFragment", "onPageFinished url=" + url);
        }

        // The bar is hidden here even if progress never reported 100.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
