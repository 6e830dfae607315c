/*
 * Receives WeChat payment results through IWXAPI.handleIntent. A successful PayResp is posted on
 * the event bus as event 3000 carrying its prepayId, which the VIP page compares with its orderId.
 * Every PayResp closes this activity, but other response types leave it open.
 */
package com.brivanix.kuaibao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.event.BusEvent;
import app.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI wxApi;

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            // Failed or cancelled payments post no event; the activity just closes.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.instance.dispatch(new BusEvent(3000, ((PayResp) resp).prepayId));
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxApi.handleIntent(intent, this);
    }
}
