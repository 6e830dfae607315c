package com.brivanix.kuaibao.control;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.brivanix.kuaibao.R;

import app.core.base.Styleable;

/**
 * Row of PIN dots. Type 0 creates pinLength empty dots up front and refills them in place. Other
 * types start empty and add or remove a filled dot per digit, and type 2 also animates those
 * changes.
 */
public class IndicatorDots extends LinearLayout {
  public int selectedCount;
  /**
   * Holds a color resource id rather than a color value; fillDot resolves it each time a dot is
   * filled.
   */
  public int dotColor = R.color.black_800;
  public int dotDiameter;
  public int dotSpacing;
  public int filledDotRes;
  public int emptyDotRes;
  public int pinLength;
  public int indicatorType;

  public IndicatorDots(Context context, AttributeSet attributeSet) {
    super(context, attributeSet, 0);
    TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, Styleable.PinLockView);
    try {
      this.dotDiameter = (int) obtainStyledAttributes.getDimension(0, context.getResources().getDimension(R.dimen.default_dot_diameter));
      this.dotSpacing = (int) obtainStyledAttributes.getDimension(3, context.getResources().getDimension(R.dimen.default_dot_spacing));
      this.filledDotRes = obtainStyledAttributes.getResourceId(2, R.drawable.dot_filled);
      this.emptyDotRes = obtainStyledAttributes.getResourceId(1, R.drawable.dot_empty);
      // Index 15 with default 4 matches PinLockView, so both read the same pin length from one
      // layout.
      this.pinLength = obtainStyledAttributes.getInt(15, 4);
      this.indicatorType = obtainStyledAttributes.getInt(4, 0);
    } finally {
      // Recycled in finally so the TypedArray is released even if a lookup throws.
      obtainStyledAttributes.recycle();
    }
    setupDots(context);
  }

  /**
   * filledDotRes must inflate to a GradientDrawable, or the cast below throws ClassCastException.
   */
  public final void fillDot(View view) {
    view.setBackgroundResource(this.filledDotRes);
    ((GradientDrawable) view.getBackground()).setColor(getResources().getColor(this.dotColor));
  }

  public final void setupDots(Context context) {
    ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
    if (this.indicatorType == 0) {
      for (int i = 0; i < this.pinLength; i++) {
        View view = new View(context);
        view.setBackgroundResource(this.emptyDotRes);
        LayoutParams layoutParams = new LayoutParams(this.dotDiameter, this.dotDiameter);
        layoutParams.setMargins(this.dotSpacing, 0, this.dotSpacing, 0);
        view.setLayoutParams(layoutParams);
        addView(view);
      }
    } else if (this.indicatorType == 2) {
      setLayoutTransition(new LayoutTransition());
    }
  }

  public int getDotColor() {
    return this.dotColor;
  }

  public int getIndicatorType() {
    return this.indicatorType;
  }

  public int getPinLength() {
    return this.pinLength;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.indicatorType != 0) {
      // Dynamic modes may have no children, so the height is pinned to one dot to keep the row
      // from collapsing.
      getLayoutParams().height = this.dotDiameter;
      requestLayout();
    }
  }

  public void setDotColor(int i) {
    this.dotColor = i;
  }

  public void setIndicatorType(int i) {
    this.indicatorType = i;
    // Old dots are cleared first, because setupDots only adds and never removes.
    removeAllViews();
    setupDots(getContext());
  }

  public void setPinLength(int i) {
    this.pinLength = i;
    removeAllViews();
    setupDots(getContext());
  }

  /**
   * Expects the count to move by one per call. Growing fills child i-1 and shrinking empties child
   * i, so 3 to 2 empties child 2. Zero or less resets every dot.
   */
  public void updateDots(int i) {
    if (this.indicatorType == 0) {
      if (i > 0) {
        if (i > this.selectedCount) {
          fillDot(getChildAt(i - 1));
        } else {
          getChildAt(i).setBackgroundResource(this.emptyDotRes);
        }
        this.selectedCount = i;
        return;
      }
      for (int i2 = 0; i2 < getChildCount(); i2++) {
        getChildAt(i2).setBackgroundResource(this.emptyDotRes);
      }
      this.selectedCount = 0;
    } else if (i > 0) {
      if (i > this.selectedCount) {
        View view = new View(getContext());
        fillDot(view);
        LayoutParams layoutParams = new LayoutParams(this.dotDiameter, this.dotDiameter);
        layoutParams.setMargins(this.dotSpacing, 0, this.dotSpacing, 0);
        view.setLayoutParams(layoutParams);
        // Inserted at i-1 so the new dot lands after the ones already shown.
        addView(view, i - 1);
      } else {
        removeViewAt(i);
      }
      this.selectedCount = i;
    } else {
      removeAllViews();
      this.selectedCount = 0;
    }
  }
}
