/*
 * Shows an incoming screen-sharing request from the user named in the launch intent and turns the
 * user's choice into either a rejection or a running capture. Accepting opens the system
 * screen-capture consent screen with request code 1. When consent comes back, onActivityResult
 * reports the local screen size on the event bus. It then binds ScreenProjectionService, handing
 * it the consent result with the target user and size held by the ScreenProjectionManager
 * singleton. Declining, a missing MediaProjectionManager or a cancelled consent all end in
 * ScreenProjectionManager.reject().
 */
package com.brivanix.kuaibao.rtc.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.rtc.ScreenProjectionService;

import app.chat.model.JsonPacket;
import app.im.session.SessionManager;
import app.util.DisplayInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.support.ActivityTracker;
import app.image.AvatarLoader;
import app.permission2.PermissionActivity2;
import app.permission.webrtc.CaptureActivityCloser;
import app.permission.webrtc.ScreenProjectionManager;
import app.util.sys.AppUtils;

import org.json.JSONObject;
import io.reactivex.disposables.Disposable;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RequestScreenCaptureActivity extends PermissionActivity2 {
    /**
     * Set at the end of onCreate and disposed in onDestroy.
     */
    public Disposable disposable;
    /**
     * Remote requester's id, read from the "remote_request_user_id" extra. It stays null when
     * there is no intent, and it feeds the avatar, the display name and the "agree" event.
     */
    public String userId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startActivityForResult in onClick. finish is requested before
        // either outcome is handled, so the screen closes on accept and on cancel alike.
        if (requestCode == 1) {
            finish();
            if (resultCode == Activity.RESULT_OK) {
                JSONObject params = new JSONObject();
                // A failure to put either size is swallowed, so the event still goes out with
                // whatever fields were set.
                try {
                    params.put("screen_width", DisplayInfo.getInstance().width);
                    params.put("screen_height", DisplayInfo.getInstance().height);
                } catch (Exception e) {
                }
                // Event 2023 carries the screen size under "agree" and uses this activity's
                // userId, while the service below takes the user id stored in the manager.
                EventBus.instance.dispatch(new BusEvent(2023, 0, userId, new JsonPacket("agree", params)));
                ScreenProjectionManager manager = ScreenProjectionManager.getInstance();
                ActivityTracker app = ActivityTracker.instance;
                Context context = app.appContext;
                // hand the capture permission result to the projection service
                if (context != null) {
                    Intent serviceIntent = new Intent(app.appContext, ScreenProjectionService.class);
                    serviceIntent.putExtra("userId", manager.userId);
                    // The consent Intent goes to the service under "data". Binding goes through
                    // manager.connection, and BIND_AUTO_CREATE creates the service if it is not
                    // running.
                    serviceIntent.putExtra("data", data);
                    serviceIntent.putExtra("width", manager.width);
                    serviceIntent.putExtra("height", manager.height);
                    context.bindService(serviceIntent, manager.connection, Context.BIND_AUTO_CREATE);
                }
            }
            else {
                // Any result other than RESULT_OK, such as the user cancelling the system dialog,
                // counts as a rejection.
                ScreenProjectionManager.getInstance().reject();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.acceptLinearLayout) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getApplication().getSystemService(MEDIA_PROJECTION_SERVICE);
            if (projectionManager != null) {
                Intent intent = projectionManager.createScreenCaptureIntent();
                PackageManager pm = getPackageManager();
                // The consent screen starts only when some activity resolves the intent; otherwise
                // nothing happens and this screen stays open.
                if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivityForResult(intent, 1);
                }
            }
            else {
                AppUtils.showToast(R.string.screen_projection_not_support);
                ScreenProjectionManager.getInstance().reject();
                finish();
            }
        } else if (id == R.id.hangupLinearLayout) {
            ScreenProjectionManager.getInstance().reject();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("remote_request_user_id");
        }
        setContentView(R.layout.activity_view_screen);
        // RECORD_AUDIO is requested up front with a rationale; its result is not checked in this
        // class.
        requestPermissionsWithRationale(new String[] {Manifest.permission.RECORD_AUDIO}, getString(R.string.request_audio_permission), null);
        // Switches the shared call layout to incoming mode: minimise hidden, accept and hang-up
        // row shown, outgoing row hidden.
        findViewById(R.id.minimizeImageView).setVisibility(View.GONE);
        findViewById(R.id.incomingActionContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.outgoingActionContainer).setVisibility(View.GONE);
        findViewById(R.id.acceptLinearLayout).setOnClickListener(this);
        findViewById(R.id.hangupLinearLayout).setOnClickListener(this);
        AvatarLoader.loadAvatarById((ImageView) findViewById(R.id.portraitImageView), userId);
        ((TextView) findViewById(R.id.nameTextView)).setText(SessionManager.getDisplayNameById(userId));
        ((TextView) findViewById(R.id.descTextView)).setText(R.string.sp_receive_invite);
        disposable = new CaptureActivityCloser(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
