/*
 * Shows a full-screen view that stays over the lock screen and can't be dismissed with the Back or
 * Menu keys.
 */
package com.brivanix.kuaibao.control.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.core.base.pin.lock.LockView;

public class LockScreenActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LockView(this).show());
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // keeps the screen on, turns it on and shows the view over the keyguard, among other window flags
        window.addFlags(6817734);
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
