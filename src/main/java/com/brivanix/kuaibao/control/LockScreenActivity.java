package com.brivanix.kuaibao.control;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.brivanix.kuaibao.R;

import app.core.base.activity.BaseActivity;

/**
 * Shows float_screen_view, with window flags set after the content view.
 */
public class LockScreenActivity extends BaseActivity {
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.float_screen_view);
    Window window = getWindow();
    window.setFlags(1024, 1024);
    window.addFlags(6817750);
  }

  @Override
  public boolean onKeyDown(int i, KeyEvent keyEvent) {
    int keyCode = keyEvent.getKeyCode();
    // 屏蔽返回键和菜单键
    if (keyCode == 4 || keyCode == 82) {
      // Returning true consumes the event, so the base class never sees these keys.
      return true;
    }
    return super.onKeyDown(i, keyEvent);
  }
}
