/*
 * Shows a full-screen view that stays over the lock screen and can't be dismissed with the Back or
 * Menu keys.
 */
package com.brivanix.kuaibao.control.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ScreenLockView;

import app.ui.base.BaseActivity;
import app.core.base.pin.lock.LockView;
import app.im.LockCommandTask;
import app.util.sys.AppUtils;

public class LockScreenActivity extends BaseActivity {
    /** The lock's unlock time (extra "autoUnlock" from LockCommandTask) and "action_auto_unlock" unlock at once. */
    public final BroadcastReceiver autoUnlock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockCommandTask.unlock(context, LockScreenActivity.this);
        }
    };
    public final Runnable unlockAtTime = () -> LockCommandTask.unlock(this, this);
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenLockView lockView = new LockView(this).show();
        setContentView(lockView);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // keeps the screen on, turns it on and shows the view over the keyguard, among other window flags
        window.addFlags(6817734);
        long unlockAt = getIntent().getLongExtra("autoUnlock", 0);
        if (unlockAt > 0) {
            lockView.setLockTimeDesc(AppUtils.formatDateTime(unlockAt, false));
            handler.postDelayed(unlockAtTime, unlockAt - System.currentTimeMillis());
        }
        registerReceiver(autoUnlock, new IntentFilter("action_auto_unlock"));
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(unlockAtTime);
        unregisterReceiver(autoUnlock);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Menu so the activity stays open; all other keys get the
        // default handling.
        int action = event.getKeyCode();
        if (action == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (action == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
