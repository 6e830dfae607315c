package app.wechat;

import androidx.annotation.NonNull;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.wxapi.WXEntryActivity;

import app.permission2.common.util.AppUtils;
import app.support.FileLogger;
import app.util.JsonUtil;

import h.f_2;
import h.g_2;
import h.k0;
import h.l0;

import java.io.IOException;
import java.util.Map;

public class UserInfoCallback implements g_2 {
    public final WXEntryActivity activity;

    public UserInfoCallback(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull f_2 call, @NonNull IOException e) {
        AppUtils.showToast(R.string.network_error);
        activity.finish();
    }

    @Override
    public void onResponse(@NonNull f_2 call, @NonNull k0 response) throws IOException {
        if (FileLogger.isEnabled()) {
            FileLogger.debug("WXEntryActivity", "getUserInfo success");
        }
        l0 entity = null;
        try {
            entity = response.g;
            Map<String, Object> map = (Map<String, Object>) JsonUtil.fromJson(entity.J(), Map.class, String.class, Object.class);
            Object unionId = map.get("unionid");
            if (unionId instanceof String) {
                WXEntryActivity.bindUnionId(activity, (String) unionId);
                Object nickname = map.get("nickname");
                Object avatar = map.get("headimgurl");
                if (nickname instanceof String && avatar instanceof String) {
                    new WechatProfile((String) nickname, (String) avatar);
                }
            } else {
                AppUtils.showToast(R.string.wechat_auth_failed);
                activity.finish();
            }
        } catch (Exception e) {
            FileLogger.error("WXEntryActivity", "getUserInfo", e);
            activity.finish();
        } finally {
            if (entity != null) {
                entity.close();
            }
        }
    }
}
