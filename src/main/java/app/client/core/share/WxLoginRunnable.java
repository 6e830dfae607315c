package app.client.core.share;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Asks the WeChat app to sign the user in; WeChat answers through wxapi.WXEntryActivity.
 */
public class WxLoginRunnable implements Runnable {

    public final IWXAPI api;

    public WxLoginRunnable(IWXAPI api) {
        this.api = api;
    }

    @Override
    public void run() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }
}
