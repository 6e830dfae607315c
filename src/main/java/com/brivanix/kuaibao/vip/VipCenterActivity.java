/*
 * Runs the VIP purchase page: the user picks a one-month or twelve-month plan, accepts the
 * agreement and taps pay, which creates a server pay order through WxPayCallback. Four requests
 * share the slots of `requests`, and onDestroy disposes all of them. On creation, updateVipUi
 * first runs with the cached session profile. It runs again each time observeVip gets a fresh
 * profile from the server, including after a bus event with code 3000 carrying the matching
 * orderId. updateVipUi shows the remaining VIP days and, until the user touches the agreement,
 * keeps the agree check and pay button in step with VIP status.
 */
package com.brivanix.kuaibao.vip;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.event.BusEvent;
import app.event.EventListener;
import app.data.PaymentRequest;
import app.data.UserInfo;
import app.dialog.NoticeDialog;
import app.im.session.SessionManager;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.util.support.Constants;
import app.util.sys.AppUtils;
import app.vip.VipInfoCallback;
import app.vip.WxPayCallback;

import io.reactivex.Observable;

/**
 * 开通会员页面
 */
public class VipCenterActivity extends BaseActivity {
    /**
     * Slot 0 holds the payment-result bus listener, slot 1 the profile refresh, slot 2 the
     * pay-order request and slot 3 the VIP info request.
     */
    public final DisposableHolder requests = new DisposableHolder(4);
    public TextView monthTab, yearTab, okButton;
    public View agreeView;
    /**
     * Set on the first agreement tap; after that, updateVipUi no longer overrides the agree check
     * or the pay button.
     */
    public boolean agreementClicked;
    /**
     * Whole-unit prices used for the tab labels, the pay button text and, for the current price,
     * the order amount.
     */
    public int monthPrice = 20, yearPrice = 200, monthOriginPrice = 60, yearOriginPrice = 600;
    public String orderId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
            case R.id.renew: {
                // Month is the default plan; a selected year tab switches the order from 1 month
                // at 20 to 12 months at 200.
                int months = 1;
                double amount = monthPrice;
                if (yearTab.isSelected()) {
                    months = 12;
                    amount = yearPrice;
                }
                // Disabled while the order request is in flight, so repeated taps can't create
                // extra orders.
                okButton.setEnabled(false);
                Observable call = ApiClient.applySchedulers(
                        ApiClient.api.createPayOrder(new PaymentRequest(UserInfo.currentUid, months, amount)));
                WxPayCallback callback = new WxPayCallback(this);
                call.subscribe(callback);
                requests.set(2, callback);
                break;
            }
            case R.id.month:
                yearTab.setSelected(false);
                monthTab.setSelected(true);
                setPayButtonText(getString(R.string.price_format, monthPrice));
                break;
            case R.id.year:
                yearTab.setSelected(true);
                monthTab.setSelected(false);
                setPayButtonText(getString(R.string.price_format, yearPrice));
                break;
            case R.id.agreement:
                agreementClicked = true;
                boolean b = !agreeView.isSelected();
                agreeView.setSelected(b);
                // Pay stays disabled while slot 2 still reports busy, even if the agreement was
                // just checked.
                okButton.setEnabled(requests.isFree(2) && b);
                break;
            default:
                super.onClick(v);
        }
    }

    public final void setPayButtonText(String price) {
        okButton.setText(getString(R.string.vip_pay, price));
    }

    /**
     * Builds a three-line label: the title, then the price in primaryColor, bold, at 18 × density
     * px, then the original price in secondaryColor, struck through, at 9 × density px. With
     * density 3.0 the sizes are 54 and 27 px.
     */
    public final void setPriceText(TextView priceTab, int title, String price, String originPrice,
                              float density, int primaryColor, int secondaryColor) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getString(title)).append('\n');
        // ps/pe bracket the text just appended, so each span covers only that segment and not the
        // newline after it.
        int ps = sb.length();
        sb.append(price);
        int pe = sb.length();
        sb.setSpan(new ForegroundColorSpan(primaryColor), ps, pe, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan((int) (18 * density)), ps, pe, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), ps, pe, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append('\n');
        ps = sb.length();
        sb.append(originPrice);
        pe = sb.length();
        sb.setSpan(new ForegroundColorSpan(secondaryColor), ps, pe, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan((int) (9 * density)), ps, pe, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StrikethroughSpan(), ps, pe, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceTab.setText(sb);
    }

    /**
     * Fetches the current user's profile and passes a non-null result to updateVipUi. The observer
     * is kept in slot 1 so onDestroy can dispose it.
     */
    public void observeVip() {
        Observable call = ApiClient.applySchedulers(ApiClient.api.getProfile(UserInfo.currentUid, -1L));
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int statusCode, Object model) {
                UserInfo userInfo = (UserInfo) model;
                if (userInfo != null) {
                    updateVipUi(userInfo);
                }
            }
        };
        call.subscribe(observer);
        requests.set(1, observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.vip_center);
        findViewById(R.id.renew).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        agreeView = findViewById(R.id.agree);
        if (Constants.debugEnabled) {
            findViewById(R.id.tips_manual).setVisibility(View.VISIBLE);
        }
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // The button text starts at the month price, which matches the month tab selected below.
        setPayButtonText(getString(R.string.price_format, monthPrice));
        monthTab = findViewById(R.id.month);
        monthTab.setOnClickListener(this);
        yearTab = findViewById(R.id.year);
        yearTab.setOnClickListener(this);
        monthTab.setSelected(true);

        // scaledDensity makes the price text sizes follow the user's font scale setting.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int primaryColor = androidx.core.content.ContextCompat.getColor(this, R.color.textMain2);
        int secondaryColor = androidx.core.content.ContextCompat.getColor(this, R.color.textHint);
        //月卡
        setPriceText(
                monthTab, R.string.one_month,
                getString(R.string.price_format, monthPrice),
                getString(R.string.origin_price_month, monthOriginPrice),
                metrics.scaledDensity,
                primaryColor,
                secondaryColor);
        //年卡
        setPriceText(
                yearTab, R.string.one_year,
                getString(R.string.price_format, yearPrice),
                getString(R.string.origin_price_year, yearOriginPrice),
                metrics.scaledDensity,
                primaryColor,
                secondaryColor);

        // Shows the cached profile at once; observeVip then refreshes it from the server.
        updateVipUi(SessionManager.getUserInfo(UserInfo.currentUid));
        observeVip();
        requests.set(0, new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                // Accepts only event code 3000 whose arg1 text equals orderId; TextUtils.equals
                // also treats two nulls as equal.
                if (event.what == 3000 && TextUtils.equals(orderId, (CharSequence) event.arg1)) {
                    NoticeDialog dialog = new NoticeDialog(VipCenterActivity.this);
                    dialog.layoutRes = R.layout.dialog_note;
                    dialog.setContentRes(R.string.pay_success);
                    dialog.show();
                    // Re-fetches the profile after a successful payment so the page shows the new
                    // expiry.
                    observeVip();
                }
            }
        });
        Observable vipCall = ApiClient.applySchedulers(ApiClient.applySchedulers(ApiClient.api.fetchVipInfo(0L)));
        VipInfoCallback vipInfoCallback = new VipInfoCallback(this);
        vipCall.subscribe(vipInfoCallback);
        requests.set(3, vipInfoCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requests.disposeAll();
    }

    public void updateVipUi(UserInfo userInfo) {
        if (userInfo.isVip()) {
            findViewById(R.id.vip_normal).setVisibility(View.INVISIBLE);
            findViewById(R.id.vip_info).setVisibility(View.VISIBLE);
            TextView daysText = (TextView) findViewById(R.id.remain_days);
            // Whole days left, by integer division by 86400000 ms per day. An expiry 1.5 days
            // ahead (129600000 ms) shows 1; an expiry in the past gives a negative count, which is
            // clamped to 0.
            long days = (userInfo.vipExpireTime - System.currentTimeMillis()) / 86400000L;
            daysText.setText(getString(R.string.remain_days, Math.max(days, 0L)));
            TextView dateText = (TextView) findViewById(R.id.expire_date);
            dateText.setText(getString(R.string.expire_date, AppUtils.formatDate(userInfo.vipExpireTime)));
        }
        // Without an agreement tap, a VIP gets the agreement pre-checked and pay enabled; a
        // non-VIP gets pay disabled.
        if (!agreementClicked) {
            boolean vip = userInfo.isVip();
            agreeView.setSelected(vip);
            okButton.setEnabled(vip);
        }
    }
}
