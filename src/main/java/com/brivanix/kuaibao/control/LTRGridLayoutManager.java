package com.brivanix.kuaibao.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Three-column grid used by PinLockView. Its only change is that u1 always returns false.
 */
public class LTRGridLayoutManager extends GridLayoutManager {
  @Override
  public boolean isLayoutRTL() {
    return false;
  }

  public LTRGridLayoutManager(Context context, int i) {
    super(context, i);
  }

  public LTRGridLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
    super(context, attributeSet, i, i2);
  }
}
