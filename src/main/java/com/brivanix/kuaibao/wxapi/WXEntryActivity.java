/*
 * Receives WeChat login callbacks through IWXAPI.handleIntent in onCreate and onNewIntent. A
 * successful SendAuth response starts an HTTP exchange of its code for an access token;
 * AccessTokenCallback handles that reply. The static helpers let the callbacks continue the chain
 * by fetching the WeChat user profile or sending a server login. The tokenCall field always holds
 * the latest HTTP call, so a new auth response or onDestroy cancels any call still pending. finish
 * always runs without a transition animation.
 */
package com.brivanix.kuaibao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import core.chat.ChatHelper;

import com.brivanix.kuaibao.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.ui.base.DisposableHolder;
import app.model.LoginRequest;
import d.c.a.http.ApiClient;
import app.wechat.AccessTokenCallback;
import app.wechat.LoginResultCallback;
import app.wechat.UserInfoCallback;
import app.util.sys.AppUtils;
import io.reactivex.Observable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public final DisposableHolder requests = new DisposableHolder(1);
    public IWXAPI wxApi;
    public Call tokenCall;

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // Inside this labelled block, a cancel breaks out to the finish() after it, while
            // every other case reaches the return and skips that finish().
            finishActivity: {
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        break finishActivity;
                    case BaseResp.ErrCode.ERR_OK:
                        // The base URL can be overridden by the wechat.api.base.url system
                        // property; the auth code from the response is put into the query.
                        String tokenUrl = System.getProperty("wechat.api.base.url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + ((SendAuth.Resp) baseResp).code + "&grant_type=authorization_code";
                        // Cancels a token request still running from an earlier response so only
                        // the newest one can report back.
                        if (tokenCall != null) {
                            tokenCall.cancel();
                        }
                        OkHttpClient httpClient = ApiClient.httpClient;
                        Request.Builder builder = new Request.Builder();
                        builder.get();
                        builder.url(tokenUrl);
                        tokenCall = httpClient.newCall(builder.build());
                        tokenCall.enqueue(new AccessTokenCallback(this));
                        // The activity stays open on success; closing it is left to the callback
                        // chain.
                        break;
                    default:
                        finish();
                        AppUtils.showLongToast(R.string.wechat_auth_failed);
                        break;
                }
                return;
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requests.disposeAll();
        if (tokenCall != null) {
            tokenCall.cancel();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Logs in to the app server with the code, the device id, type 8 and the device model as its
     * name. The observer is kept in slot 0, so onDestroy disposes it.
     */
    public static void bindUnionId(WXEntryActivity activity, String code) {
        LoginRequest credentials = new LoginRequest(code, ChatHelper.getDeviceId(), 8);
        credentials.name = Build.MODEL;
        Observable call = ApiClient.applySchedulers(ApiClient.api.login(credentials));
        LoginResultCallback callback = new LoginResultCallback(activity, credentials);
        call.subscribe(callback);
        activity.requests.set(0, callback);
    }

    public static void loginWithToken(WXEntryActivity activity, OkHttpClient httpClient, String openId, String accessToken) {
        String userInfoUrl = System.getProperty("wechat.api.base.url", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(userInfoUrl);
        // Reuses tokenCall, so onDestroy or the next auth response cancels this profile request as
        // well.
        activity.tokenCall = httpClient.newCall(builder.build());
        activity.tokenCall.enqueue(new UserInfoCallback(activity));
    }
}
