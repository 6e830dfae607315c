/*
 * OkHttp callback for the WeChat access-token request. A body with string openid and access_token
 * values is handed to WXEntryActivity.loginWithToken together with the shared ApiClient HTTP
 * client; a network failure or a body lacking either value shows a toast and finishes the
 * activity.
 */
package app.wechat;

import androidx.annotation.NonNull;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.wxapi.WXEntryActivity;

import app.util.sys.AppUtils;
import app.support.FileLogger;
import app.util.JsonUtil;
import d.c.a.http.ApiClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
public class AccessTokenCallback implements Callback {
    public final WXEntryActivity activity;

    public AccessTokenCallback(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        AppUtils.showToast(R.string.network_error);
        activity.finish();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (FileLogger.isEnabled()) {
            FileLogger.debug("WXEntryActivity", "getAccessToken success");
        }
        ResponseBody entity = null;
        try {
            entity = response.body();
            // The HTTP status is not checked; an error reply reaches the field test below like any
            // other.
            Map<String, Object> map = (Map<String, Object>) JsonUtil.fromJson(entity.string(), Map.class, String.class, Object.class);
            Object openid = map.get("openid");
            Object token = map.get("access_token");
            if (openid instanceof String && token instanceof String) {
                WXEntryActivity.loginWithToken(activity, ApiClient.httpClient, (String) openid, (String) token);
            } else {
                AppUtils.showToast(R.string.wechat_auth_failed);
                activity.finish();
            }
        } catch (Exception e) {
            FileLogger.error("WXEntryActivity", "getAccessToken", e);
            activity.finish();
        } finally {
            // Closing here releases the response on every path, including after an exception.
            if (entity != null) {
                entity.close();
            }
        }
    }
}
