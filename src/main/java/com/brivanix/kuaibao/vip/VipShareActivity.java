/*
 * Hosts a web page and gives it a JavaScript bridge for reading the app and OS versions and the
 * session token, starting downloads, and sharing to QQ or WeChat. setupWebView runs the parent's
 * setup first and then attaches the bridge, so the parent must have created webView by then.
 * Bridge methods are called by the page; the download request moves to the UI thread for its
 * check, and downloads and QQ shares each run on a newly created single-thread executor.
 */
package com.brivanix.kuaibao.vip;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import c.t.f_2;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.account.AccountSession;
import com.brivanix.kuaibao.common.util.CommonUtils;
import com.brivanix.kuaibao.task.DownloadTask;
import com.brivanix.kuaibao.task.QqShareTask;
import com.brivanix.kuaibao.util.Logger;
import com.brivanix.kuaibao.util.app.AppContext;
import com.brivanix.kuaibao.web.WebViewActivity;

import java.util.concurrent.Executors;

public class VipShareActivity extends WebViewActivity {
    // Methods exposed to the page's JavaScript under the "_myJSface" object.
    public class JavascriptBridge {
        @JavascriptInterface
        public int mydearest_app_version() {
            // The page always receives 14; logging does not affect the value.
            int i = 14;
            if (Logger.isDebug()) {
                Logger.debug("VipShareActivity", "mydearest_app_version version=" + i);
            }
            return i;
        }

        @JavascriptInterface
        public void mydearest_download(final String url) {
            if (Logger.isDebug()) {
                Logger.debug("VipShareActivity", "mydearest_download url=" + url);
            }
            // The f_2.s0 check runs on the UI thread, and the download starts only when it returns
            // true for the application. Each call builds its own executor, so downloads never
            // queue behind earlier ones.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (f_2.s0(AppContext.application)) {
                        Executors.newSingleThreadExecutor().execute(new DownloadTask(url));
                    }
                }
            });
        }

        @JavascriptInterface
        public String mydearest_get_token() {
            if (Logger.isDebug()) {
                Logger.debug("VipShareActivity", "mydearest_get_token");
            }
            // Returns whatever AccountSession.token holds at call time, null included.
            return AccountSession.token;
        }

        @JavascriptInterface
        public String mydearest_os_version() {
            int version = Build.VERSION.SDK_INT;
            if (Logger.isDebug()) {
                Logger.debug("VipShareActivity", "mydearest_os_version version=" + version);
            }
            // For example, SDK_INT 30 yields "android_30".
            return "android_" + version;
        }

        @JavascriptInterface
        public void mydearest_share(String type, String webpageUrl, String title, String description, String thumbUrl) {
            if (Logger.isDebug()) {
                Logger.debug("VipShareActivity", "mydearest_share target=" + type + "; url=" + webpageUrl + "; title=" + title + "; summary=" + description + "; imgurl=" + thumbUrl);
            }
            // A null type is ignored, and any type other than "qq", "wx" or "wxc" does nothing.
            if (type != null) {
                switch (type) {
                    case "qq": {
                        Context appContext = AppContext.context;
                        // QQ sharing needs the QQ app to be installed
                        boolean installed = false;
                        try {
                            // Flag 128 is GET_META_DATA. A missing package throws, and any
                            // exception here leaves installed false after logging.
                            appContext.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 128);
                            installed = true;
                        } catch (Exception e) {
                            Logger.error("ShareManager", "isAppInstalled pkgName=com.tencent.mobileqq", e);
                        }
                        if (!installed) {
                            // Shows the no-QQ message with duration argument 1, then breaks so no
                            // share task is created.
                            CommonUtils.showToast(appContext.getResources().getString(R.string.share_no_qq), 1);
                            break;
                        }
                        Executors.newSingleThreadExecutor().execute(new QqShareTask(webpageUrl, appContext, title, description, thumbUrl));
                        break;
                    }
                    case "wx":
                        // "wx" and "wxc" differ only in the final boolean passed, true here and
                        // false below.
                        CommonUtils.shareToWeChat(webpageUrl, title, description, thumbUrl, true);
                        break;
                    case "wxc":
                        CommonUtils.shareToWeChat(webpageUrl, title, description, thumbUrl, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onEvent(int what, int arg1, Object p) {
    }

    @Override
    public void setupWebView() {
        super.setupWebView();
        // The page reaches the bridge methods through the global object named "_myJSface".
        this.webView.addJavascriptInterface(new JavascriptBridge(), "_myJSface");
    }
}
