package com.brivanix.kuaibao.group;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.data.CareInfo;
import app.data.GroupMember;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.permission.PermitManager;
import app.ui.base.DisposableHolder;
import app.ui.base.ResultListener;
import app.ui.base.TransitionActivity;
import app.util.sys.AppUtils;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.qrcode.QrCodeActivity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class QRScanJoinActivity extends TransitionActivity implements ResultListener {
    public final DisposableHolder requestQueue = new DisposableHolder(1);
    /**
     * Slot index of the addCare observer in the one-slot requestQueue.
     */
    private final static int defaultCode = 0;
    private final static int REQUEST_QR_CODE = 100;

    @Override
    public void onResult(int viewId, int result, Object argument) {
        switch (viewId) {
            case 500:
                switch (result) {
                    case 4006:
                        // The camera permission is checked again here; without it the activity
                        // closes instead of opening the scanner.
                        if (PermitManager.hasPermissions(this, new String[]{
                                Manifest.permission.CAMERA})) {
                            // The launching intent is reused with only its component changed, so
                            // its extras travel on to QrCodeActivity.
                            Intent intent = getIntent();
                            intent.setComponent(new ComponentName(this, QrCodeActivity.class));
                            startActivityForResult(intent, REQUEST_QR_CODE);
                        } else {
                            finish();
                        }
                        break;
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.disposeAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_QR_CODE:
                // A cancelled scan, missing data, or text that yields no care or user type all
                // fall through to the finish below.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String qrUrl = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(qrUrl)) {
                        Map<String, String> map = new HashMap<>();
                        if (qrUrl.startsWith("kuaibao://")) {
                            qrUrl = qrUrl.substring(10);
                            int index = qrUrl.indexOf('?');
                            if (index != -1) {
                                String value = qrUrl.substring(0, index);
                                map.put("type", value);
                                value = qrUrl.substring(index + 1);
                                String args[] = value.split("&");
                                for (String arg : args) {
                                    // Pairs that do not split into exactly two parts, such as
                                    // a=b=c or a lone key, are skipped; a repeated key keeps its
                                    // last value.
                                    String data2[] = arg.split("=");
                                    if (data2.length == 2) {
                                        map.put(data2[0], data2[1]);
                                    }
                                }
                            }
                        }
                        // Text with any other scheme leaves type null; care and user links are
                        // handled identically, both passing the userId parameter to joinByUserId.
                        String type = map.get("type");
                        if ("care".equals(type)) {
                            joinByUserId(map.get("userId"));
                            return;
                        }
                        if ("user".equals(type)) {
                            joinByUserId(map.get("userId"));
                            return;
                        }
                    }
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void joinByUserId(final String userId) {
        // Sends the id inside a CareInfo whose second field is empty; the observer is subscribed
        // and then stored in slot 0.
        Observable call = ApiClient.applySchedulers(ApiClient.api.addCare(new CareInfo(userId, "")));
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(final int cmd, final Object data) {
                CareInfo caredInfo = (CareInfo) data;
                // The slot is released first, since the request has completed.
                requestQueue.dispose2(defaultCode);
                if (caredInfo != null) {
                    // With no care_id the response only reports an outcome: code 15 selects the
                    // already-cared message and any other code the success message, each formatted
                    // with the display name SessionManager gives for userId.
                    if (caredInfo.care_id == null) {
                        int resId = caredInfo.code == 15 ? R.string.tips_cared_exists : R.string.tips_join_care_success;
                        AppUtils.showToast(getString(resId,
                                SessionManager.getDisplayNameById(userId)), Toast.LENGTH_LONG);
                        AppUtils.putString(QRScanJoinActivity.this,
                                "pref_app", "care_id", caredInfo.care_id);
                    } else {
                        // With a care_id present, bus event 2020 carries the CareInfo, and event
                        // 2010 carries its group_id together with a GroupMember built from userId
                        // and 9.
                        EventBus.instance.dispatch(new BusEvent(2020, caredInfo));
                        EventBus.instance.dispatch(
                                new BusEvent(2010, caredInfo.group_id,
                                        new GroupMember(userId, 9)));
                    }
                    // Both non-null outcomes report RESULT_OK; a null response finishes without a
                    // result.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            }
        };
        call.subscribe(observer);
        requestQueue.set(defaultCode, observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 23 permissions are granted at install time, so only newer versions need the
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermitManager.requestCamera(this);
        } else {
            Intent intent = getIntent();
            intent.setComponent(new ComponentName(this, QrCodeActivity.class));
            startActivityForResult(intent, REQUEST_QR_CODE);
        }
    }
}
