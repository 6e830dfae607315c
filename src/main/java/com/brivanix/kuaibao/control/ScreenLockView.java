package com.brivanix.kuaibao.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.core.base.pin.CallButtonListener;
import app.core.base.pin.MyDearestButtonListener;
import app.core.base.pin.PinLockListener;
import app.core.base.pin.lock.LockPresenter;
import app.core.base.pin.lock.LockView;
import app.util.sys.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Lock overlay with a keypad, dots and time text. Unlocking depends on lockCallback.
 */
public class ScreenLockView extends RelativeLayout {
  public interface LockCallback {

  }

  public LockCallback lockCallback;
  public Context context;
  public TextView lockTimeDesc;
  public PinLockView pinLockView;
  public IndicatorDots indicatorDots;
  public PinLockListener pinListener = new PinLockListener() {
    @Override
    public void onPinComplete(String str) {
      LockCallback callback = lockCallback;
      if (callback != null) {
        // Any LockCallback that is not a LockPresenter throws ClassCastException here.
        LockPresenter presenter = (LockPresenter) callback;
        String currentPw = AppUtils.getPrefString(presenter.lockView.context, "pref_app", "lock_password", "");
        // Empty input never unlocks, even when the stored password is empty too.
        if (!TextUtils.isEmpty(str) && str.equals(currentPw)) {
          AppUtils.putBoolean(presenter.lockView.context, "pref_app", "screen_lock", false);
          AppUtils.putString(presenter.lockView.context, "pref_app", "lock_password", "");
          LockView lockView = presenter.lockView;
          // The flag and password are cleared even when no layout is shown to dismiss.
          if (lockView.lockLayout != null) {
            lockView.dismiss();
          }
        }
      }
    }
  };

  public ScreenLockView(Context context2, AttributeSet attributeSet) {
    super(context2, attributeSet, 0);
    context = context2;
    RelativeLayout.inflate(context2, R.layout.float_screen_view, this);
    pinLockView = (PinLockView) findViewById(R.id.pin_lock);
    indicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
    indicatorDots.setDotColor(R.color.black_800);
    indicatorDots.setIndicatorType(2);
    // Assigned before setPinLength, so the length reaches the dots and rebuilds them in dynamic
    // type 2.
    pinLockView.indicatorDots = indicatorDots;
    pinLockView.setPinLockListener(pinListener);
    pinLockView.setPinLength(4);
    pinLockView.setTextColor(context2.getResources().getColor(R.color.white));
    lockTimeDesc = (TextView) findViewById(R.id.lock_time_desc);
    findViewById(R.id.call_btn).setOnClickListener(new CallButtonListener(this));
    findViewById(R.id.mydearest_btn).setOnClickListener(new MyDearestButtonListener(this));
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    return super.onInterceptTouchEvent(motionEvent);
  }

  @Override
  public void onWindowFocusChanged(boolean z) {
    // Runs on every focus change, gained or lost, and tries to close the status bar each time.
    super.onWindowFocusChanged(z);
    // 通过反射收起状态栏
    Object systemService = context.getSystemService("statusbar");
    Class cls = null;
    try {
      cls = Class.forName("android.app.StatusBarManager");
    } catch (ClassNotFoundException e2) {
      e2.printStackTrace();
    }
    if (cls == null) {
      // If the class or method lookup fails, the error is printed and the panels stay open.
      return;
    }
    Method method = null;
    try {
      method = cls.getMethod("collapsePanels");
    } catch (NoSuchMethodException e3) {
      e3.printStackTrace();
    }
    if (method == null) {
      return;
    }
    method.setAccessible(true);
    try {
      method.invoke(systemService);
    } catch (IllegalArgumentException e4) {
      e4.printStackTrace();
    } catch (IllegalAccessException e5) {
      e5.printStackTrace();
    } catch (InvocationTargetException e6) {
      e6.printStackTrace();
    }
  }

  public void setLockCallback(LockCallback lockCallback2) {
    this.lockCallback = lockCallback2;
  }

  public void setLockTimeDesc(String str) {
    lockTimeDesc.setText(str);
  }
}
