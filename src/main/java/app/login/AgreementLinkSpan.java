/*
 * Makes a clickable text span that opens a web page in WebViewActivity. linkType is fixed at
 * construction and chooses the page, which opens from the activity ActivityTracker reports as
 * current.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brivanix.kuaibao.web.WebViewActivity;

import app.ui.base.UrlTokens;
import app.support.ActivityTracker;
import core.chat.ChatHelper;

public class AgreementLinkSpan extends ClickableSpan {

    public final int linkType;

    public AgreementLinkSpan(int type) {
        linkType = type;
    }

    @Override
    public void onClick(View widget) {
        widget.getContext();
        // No page opens when no current activity is tracked.
        Activity activity = ActivityTracker.instance.currentActivity;
        if (activity != null) {
            // Type 0 takes the agreement URL from ChatHelper; any other type picks one of two
            // fixed pages by whether the app language is English.
            String url = linkType == 0 ? ChatHelper.getAgreementUrl() : !ChatHelper.isEnglishLanguage() ? "https://www.app-host.example/terms_of_service.html" : "https://www.app-host.example/privacy_policy_en.html";

            activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra(UrlTokens.urlToken, url));
        }
    }

    // Keeps the link text without the default link styling
    @Override
    public void updateDrawState(TextPaint ds) {}
}
