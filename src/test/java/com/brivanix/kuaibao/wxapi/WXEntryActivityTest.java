package com.brivanix.kuaibao.wxapi;

import static org.junit.Assert.assertEquals;
import static testsupport.TestSupport.await;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.UserInfo;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        UserInfo.currentUid = "";
        UserInfo.accessKey = "";
        for (String name : new String[]{"ann", "bob"}) {
            JsonObject user = new JsonObject();
            user.addProperty("id", "open-" + name);
            user.addProperty("unionid", "union-" + name);
            user.addProperty("nickname", name);
            user.addProperty("headimgurl", "http://127.0.0.1/" + name + ".png");
            backend.save("wechat_users", user);
            JsonObject code = new JsonObject();
            code.addProperty("id", "code-" + name);
            code.addProperty("openid", "open-" + name);
            backend.save("wechat_codes", code);
        }
    }

    private WXEntryActivity answer(String code) {
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        screen.onResp(resp);
        await(screen::isFinishing);
        return screen;
    }

    @Test
    public void logsInWithTheWechatAccount() {
        answer("code-unknown");
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.wechat_auth_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", UserInfo.accessKey);

        answer("code-ann");
        await(() -> !UserInfo.accessKey.isEmpty());
        String ann = UserInfo.currentUid;
        assertEquals("union-ann", backend.collection("accounts").get(ann).get("account").getAsString());
        assertEquals(ann, backend.cookies.get(UserInfo.accessKey));

        UserInfo.currentUid = "";
        UserInfo.accessKey = "";
        answer("code-bob");
        await(() -> !UserInfo.accessKey.isEmpty());
        assertEquals("union-bob", backend.collection("accounts").get(UserInfo.currentUid).get("account").getAsString());
        assertEquals(2, backend.collection("accounts").size());
    }
}
