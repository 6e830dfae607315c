/*
 * Turns a server payment order into a WeChat Pay request from the VIP centre. Whatever the result,
 * it releases request slot 2 and enables the OK button only if the agreement view is selected.
 * With an order, it keeps the prepay id as the activity's order id. It then hands a PayReq with
 * the order's fields to the WeChat app, or shows a toast if that app is missing.
 */
package app.vip;

import android.content.Context;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.vip.VipCenterActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import d.c.a.http.AuthFailedObserver;
import app.data.WxPayOrder;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;

public class WxPayCallback extends AuthFailedObserver {
    public final VipCenterActivity activity;

    public WxPayCallback(VipCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int responseCode, Object data) {
        final WxPayOrder result = (WxPayOrder) data;
        activity.requests.dispose2(2);
        // The button follows the agreement state, so it stays disabled until the user has agreed.
        activity.okButton.setEnabled(activity.agreeView.isSelected());
        if (result != null) {
            // The order id is stored before the install check, so it is set even when no payment
            // request is sent.
            activity.orderId = result.prepayId;
            final Context context = ActivityTracker.instance.appContext;
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            if (!wxApi.isWXAppInstalled()) {
                AppUtils.showToast(context.getResources().getString(R.string.share_no_wx), 1);
            } else {
                PayReq payReq = new PayReq();
                payReq.appId = result.appId;
                payReq.partnerId = result.partnerId;
                payReq.prepayId = result.prepayId;
                payReq.nonceStr = result.nonceStr;
                payReq.timeStamp = result.timeStamp;
                // The order's details field fills the request's package value; the other fields
                // are copied by name.
                payReq.packageValue = result.details;
                payReq.sign = result.paySign;
                payReq.signType = result.signType;
                payReq.extData = context.getString(R.string.vip_member);
                wxApi.sendReq(payReq);
            }
        }
    }
}
