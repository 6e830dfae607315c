package com.brivanix.kuaibao.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.auth.AccountDActivity;
import com.brivanix.kuaibao.setting.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.permission.PermissionFragment;
import app.ui.base.UrlTokens;
import app.webview.WebViewFragment;
import core.chat.ChatHelper;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://www.app-site.example/vip_invite.html";

    @Before
    public void setUp() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "dad@example.com");
    }

    @Test
    public void privacyScreenOpensThePolicyPageAndAccountDeletion() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.privacy).performClick();
        Intent open = shadowOf(privacy).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ChatHelper.getPrivacyUrl(), open.getStringExtra(UrlTokens.urlToken));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(ChatHelper.getPrivacyUrl(), shadowOf(web.fragment.webView).getLastLoadedUrl());

        privacy.findViewById(R.id.account).performClick();
        assertEquals(AccountDActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric's WebView has no provider, so its getHandler() is null; a real one posts to the UI thread. */
    @Implements(WebView.class)
    public static class ShadowUiWebView extends ShadowWebView {
        @Implementation
        public Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }
    }

    @Test
    @Config(shadows = ShadowUiWebView.class)
    public void pageBridgeAnswersSharesAndAsksForStorage() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(UrlTokens.urlToken, PAGE).putExtra("credit", true)).setup();
        WebViewFragment page = controller.get().fragment;
        WebViewFragment.JsBridge bridge = (WebViewFragment.JsBridge) shadowOf(page.webView).getJavascriptInterface("_myJSface");
        assertEquals(22, bridge.mydearest_app_version());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, PAGE, null);
        assertEquals(UserInfo.accessKey, bridge.mydearest_get_token());
        // A page of another site, reached by a link, gets no key.
        client.onPageStarted(page.webView, "https://pages.other.example/offer.html", null);
        assertNull(bridge.mydearest_get_token());
        assertEquals("android_" + Build.VERSION.SDK_INT, bridge.mydearest_os_version());

        // No platform named: nothing is shared.
        bridge.mydearest_share(null, PAGE, "Invite", "Join us", null);
        assertFalse(page.shared);
        // WeChat is not installed here: the user is told so.
        bridge.mydearest_share("wx", PAGE, "Invite", "Join us", null);
        assertEquals(controller.get().getString(R.string.share_no_wx), ShadowToast.getTextOfLatestToast());
        assertTrue(page.shared);

        // Saving an image first asks for the storage permission and keeps the url for later.
        bridge.mydearest_download("https://www.app-site.example/poster.png");
        await(() -> page.pendingUrl != null);
        assertEquals("https://www.app-site.example/poster.png", page.pendingUrl);
        page.getChildFragmentManager().executePendingTransactions();
        assertTrue(page.getChildFragmentManager().getFragments().get(0) instanceof PermissionFragment);

        // Leaving a shared credit page tells the app (event 320) for this user.
        List<BusEvent> events = new ArrayList<>();
        EventListener listener = new EventListener(false) {
            @Override
            public void onEvent(BusEvent event) {
                events.add(event);
            }
        };
        controller.pause().stop().destroy();
        listener.dispose();
        assertEquals(1, events.size());
        assertEquals(320, events.get(0).what);
        assertEquals(UserInfo.currentUid, events.get(0).arg1);
    }

    @Test
    public void pageLinksOpenANewPageOrCloseThisOne() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(UrlTokens.urlToken, PAGE).putExtra("title", "Invite")).setup().get();
        WebViewClient client = shadowOf(web.fragment.webView).getWebViewClient();
        // A link without a query stays in this page.
        assertFalse(client.shouldOverrideUrlLoading(web.fragment.webView, "https://www.app-site.example/rules.html"));
        assertNull(shadowOf(web).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web.fragment.webView, "https://www.app-site.example/rules.html?ji=2"));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals("https://www.app-site.example/rules.html?ji=2", next.getStringExtra(UrlTokens.urlToken));
        assertEquals(R.layout.fragment_webview3, next.getIntExtra("layout", 0));
        assertFalse(web.isFinishing());

        assertTrue(client.shouldOverrideUrlLoading(web.fragment.webView, "https://www.app-site.example/done.html?ji=1"));
        assertTrue(web.isFinishing());
    }
}
