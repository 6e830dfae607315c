/*
 * Hosts a WebView page with a JavaScript bridge. onViewCreated configures the settings, installs
 * WebPageClient, ProgressChromeClient and DownloadHandler (each holding this fragment), registers
 * the bridge as "_myJSface" and loads the URL from the arguments. The back and home buttons
 * dispatch results 1 and 2 to the host. The bridge reports the app and OS versions, gives the
 * access key only to https pages on SITE_HOST, shares to WeChat or QQ, and saves images. An image
 * save that lacks storage permission is parked in pendingUrl and retried in onResult for request
 * code 500.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.kuaibao.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.permission.PermissionFragment;
import app.permission.PermissionGroup;
import app.permission.PermitManager;
import app.util.sys.AppUtils;
import app.share.ImageSaveTask;
import app.share.QqShareTask;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.ui.base.BaseFragment;
import app.ui.base.ResultListener;
import app.ui.base.UrlTokens;
import app.data.UserInfo;

public class WebViewFragment extends BaseFragment implements ResultListener {

    /**
     * Passed as the second argument of every dispatchResult call in this package.
     */
    public static final int NO_FLAG = 0;
    /** The host of the app's own pages, the only ones that get the user's access key. */
    public static final String SITE_HOST = "www.app-site.example";
    /**
     * Set in onViewCreated and cleared in onDestroyView. The pause, resume and back handlers use
     * it without a null check.
     */
    public WebView webView;
    /** The page now loading or shown, kept by WebPageClient for the bridge's thread. */
    public volatile String pageUrl;
    public ProgressBar progressBar;
    /**
     * Image URL waiting for storage permission. It is written on the main thread through the
     * WebView handler and cleared once onResult starts the save.
     */
    public String pendingUrl;
    /**
     * Set by the bridge whenever plat is "wx", "wxc" or "qq", even when QQ turns out not to be
     * installed.
     */
    public boolean shared;

    /**
     * A layout of 0 is not stored, so onCreateView falls back to fragment_webview. A null title
     * leaves the title view untouched.
     */
    public static WebViewFragment newInstance(int layout, String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(UrlTokens.urlToken, url);
        if (layout != 0) {
            args.putInt("layout", layout);
        }
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layout = R.layout.fragment_webview;
        if (args != null) {
            // Without arguments the default fragment_webview layout is inflated.
            layout = args.getInt("layout", layout);
        }
        View rootView = inflater.inflate(
                layout, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying and then nulling the WebView releases its resources along with the view.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        webView = rootView.findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // String.replace changes every "Android" in the agent. For example, "...(Linux; Android
        // 10)..." becomes "...(Linux; SampleApp Android 10)...".
        String userAgentString = settings.getUserAgentString();
        if (userAgentString != null) {
            userAgentString = userAgentString.replace("Android", "SampleApp Android");
        } else {
            userAgentString = "SampleApp Android";
        }
        settings.setUserAgentString(userAgentString);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));

        webView.setDownloadListener(new DownloadHandler(this));

        webView.requestFocus();

        // Pages reach the JsBridge methods as _myJSface.<name>(). WebView runs these calls on its
        // own background thread, not the main thread.
        webView.addJavascriptInterface(new JsBridge(), "_myJSface");
        String loadUrl = null;
        Bundle args = getArguments();
        if (args != null) {
            loadUrl = args.getString(UrlTokens.urlToken);
            String title = args.getString("title");
            if (title != null) {
                TextView titleView = rootView.findViewById(R.id.title);
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        }
        View back = rootView.findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(this);
        }
        View home = rootView.findViewById(R.id.home);
        if (home != null) {
            home.setOnClickListener(this);
        }

        // Assigned before loadUrl. It may be null, which is why every client checks it before use.
        progressBar = rootView.findViewById(R.id.progressbar);
        if (loadUrl != null) {
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returning true means a history step was used. False leaves the back press to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Back steps through page history first and sends result 1 only when no history is left.
        // Home sends result 2 at once.
        switch (v.getId()) {
            case R.id.back:
                if (!handleBackPress()) {
                    dispatchResult(1, NO_FLAG, null);
                }
                break;
            case R.id.home:
                dispatchResult(2, NO_FLAG, null);
                break;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Object result) {
        // Acts only for request code 500 with a parked URL. If permission is still missing,
        // pendingUrl is kept for a later call.
        if (requestCode == 500 && pendingUrl != null) {
            if (PermitManager.hasStoragePermission(getContext())) {
                String url = pendingUrl;
                ImageSaveTask task = new ImageSaveTask(url);
                // A one-thread executor is made per save. shutdown lets the queued task finish and
                // then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(task);
                executor.shutdown();
                pendingUrl = null;
            }
        }
    }

    public class JsBridge {

        @JavascriptInterface
        public int mydearest_app_version() {
            if (FileLogger.isEnabled()) {
                FileLogger.debug("MyJavascript", "mydearest_app_version version=22");
            }

            // Always reports version 22 to the page.
            return 22;
        }

        @JavascriptInterface
        public void mydearest_download(String url) {

            if (FileLogger.isEnabled()) {
                FileLogger.debug("MyJavascript", "mydearest_download url=" + url);
            }

            // Posting to the WebView's handler moves the work off the bridge thread onto the main
            // thread. The permission dialog needs the child fragment manager there, and pendingUrl
            // is only touched on that thread.
            webView.getHandler().post(() -> {
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"};
                // Both storage permissions must be held. If not, a permission dialog is shown with
                // request code 4001.
                boolean hasPermission = PermitManager.hasPermissions(ActivityTracker.instance.appContext, permissions);
                if (!hasPermission) {
                    ArrayList<PermissionGroup> pgs = new ArrayList<>();
                    PermissionGroup pg = new PermissionGroup(permissions,
                            R.string.perm_file_access,
                            R.string.perm_file_access_info);
                    pgs.add(pg);
                    PermissionFragment.show(getChildFragmentManager(), pgs, 4001);
                }
                // The result of the check made before the dialog decides this call. A grant in the
                // dialog does not save now, so the URL is parked instead.
                boolean storagePermit = hasPermission;
                if (storagePermit) {
                    ImageSaveTask task = new ImageSaveTask(url);
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(task);
                    executor.shutdown();
                } else {
                    // retried from onResult once the permission is granted
                    pendingUrl = url;
                }
            });
        }

        @JavascriptInterface
        public void mydearest_share(String plat, String url, String title,
                                    String summary, String imgurl) {

            if (FileLogger.isEnabled()) {
                FileLogger.debug("MyJavascript", "mydearest_share target=" + plat + "; url=" +
                        url + "; title=" + title + "; summary=" + summary + "; imgurl=" + imgurl);
            }

            // A null plat is ignored. An unknown plat falls to default and leaves shared
            // unchanged.
            if (plat == null) {
                return;
            }
            switch (plat) {
                // "wx" and "wxc" differ only in the boolean passed to shareWeChat.
                case "wx":
                    AppUtils.shareWeChat(url, title, summary, imgurl, true);
                    shared = true;
                    break;
                case "wxc":
                    AppUtils.shareWeChat(url, title, summary, imgurl, false);
                    shared = true;
                    break;
                case "qq":
                    Context context = ActivityTracker.instance.appContext;
                    boolean isInstalled = false;
                    try {
                        // getApplicationInfo throws when the package is not installed, so reaching
                        // the next line means QQ is present. The failure is only logged.
                        context.getPackageManager().getApplicationInfo("com.tencent.mobileqq",
                                PackageManager.GET_META_DATA);
                        isInstalled = true;
                    } catch (Exception e) {
                        FileLogger.error("ShareManager", "isAppInstalled pkgName=com.tencent.mobileqq", e);
                    }
                    if (!isInstalled) {
                        AppUtils.showToast(context.getResources().getString(R.string.share_no_qq),
                                Toast.LENGTH_LONG);
                    } else {
                        QqShareTask task = new QqShareTask(url, context, title, summary, imgurl);
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(task);
                        executor.shutdown();
                    }
                    // Set even when QQ is missing and only the toast was shown.
                    shared = true;
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public String mydearest_get_token() {
            if (FileLogger.isEnabled()) {
                FileLogger.debug("MyJavascript", "mydearest_get_token");
            }
            // String.valueOf turns a null pageUrl into "null", which parses with no scheme. So no
            // key is returned before any page has started.
            Uri page = Uri.parse(String.valueOf(pageUrl));
            if (!"https".equals(page.getScheme()) || !SITE_HOST.equals(page.getHost())) {
                return null;
            }
            return UserInfo.accessKey;
        }

        @JavascriptInterface
        public String mydearest_os_version() {
            int version = Build.VERSION.SDK_INT;

            if (FileLogger.isEnabled()) {
                FileLogger.debug("MyJavascript", "mydearest_os_version version="
                        + version);
            }

            // For example, SDK level 33 gives "android_33".
            return "android_" + version;
        }
    }
}
