package com.brivanix.kuaibao.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.core.base.Styleable;
import app.core.base.pin.PinAdapter;
import app.core.base.pin.PinItemDecoration;
import app.core.base.pin.PinLockListener;
import app.core.base.pin.PinStyle;

/**
 * Numeric keypad drawn as a three-column grid. It optionally drives an IndicatorDots that the host
 * assigns directly.
 */
public class PinLockView extends RecyclerView {
  public PinAdapter adapter;
  public int buttonColor;
  public int buttonSize;
  public Drawable buttonBackground;
  public Drawable deleteButtonBackground;
  public int deleteButtonSize;
  public boolean hapticFeedback;
  public PinAdapter.ActionListener adapterCallback = new PinAdapter.ActionListener() {
    @Override
    public void onDelete() {
      if (pin.length() > 0) {
        pin = pin.substring(0, pin.length() - 1);
        adapter.pinLength = pin.length();
        adapter.notifyItemChanged(11);
        if (indicatorDots != null) {
          indicatorDots.updateDots(pin.length());
        }
      }
    }
  };
  public PinAdapter.ItemListener adapterListener = new PinAdapter.ItemListener() {
    @Override
    public void onKey(int digit) {
      if (pin.length() >= pinLength) {
        clearPin();
      }
      pin = pin + digit;
      adapter.pinLength = pin.length();
      adapter.notifyItemChanged(11);
      if (indicatorDots != null) {
        indicatorDots.updateDots(pin.length());
      }
      if (pin.length() == pinLength && pinLockListener != null) {
        pinLockListener.onPinComplete(pin);
      }
    }
  };
  public int horizontalSpacing;
  public IndicatorDots indicatorDots;
  public PinItemDecoration itemDecoration;
  public int pinLength;
  public PinLockListener pinLockListener;
  public String pin = "";
  public int textColor;
  public int textSize;
  public PinStyle style;
  public int verticalSpacing;

  public PinLockView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet, 0);
    readAttributes(context, attributeSet);
  }

  public final void readAttributes(Context context, AttributeSet attributeSet) {
    // Uses the same styleable indices as IndicatorDots. Defaults come from dimen and color
    // resources.
    TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, Styleable.PinLockView);
    try {
      this.pinLength = obtainStyledAttributes.getInt(15, 4);
      this.horizontalSpacing = (int) obtainStyledAttributes.getDimension(10, context.getResources().getDimension(R.dimen.default_horizontal_spacing));
      this.verticalSpacing = (int) obtainStyledAttributes.getDimension(14, context.getResources().getDimension(R.dimen.default_vertical_spacing));
      this.textColor = obtainStyledAttributes.getColor(12, context.getResources().getColor(R.color.white));
      this.textSize = (int) obtainStyledAttributes.getDimension(13, context.getResources().getDimension(R.dimen.default_text_size));
      this.buttonSize = (int) obtainStyledAttributes.getDimension(6, context.getResources().getDimension(R.dimen.default_button_size));
      this.deleteButtonSize = (int) obtainStyledAttributes.getDimension(9, context.getResources().getDimension(R.dimen.default_delete_button_size));
      this.buttonBackground = obtainStyledAttributes.getDrawable(5);
      this.deleteButtonBackground = obtainStyledAttributes.getDrawable(7);
      this.hapticFeedback = obtainStyledAttributes.getBoolean(11, true);
      this.buttonColor = obtainStyledAttributes.getColor(8, context.getResources().getColor(R.color.black_600));
    } finally {
      obtainStyledAttributes.recycle();
    }
    // Built after recycle from the copied fields. The adapter keeps this same object, so later
    // setters change it in place.
    this.style = new PinStyle();
    this.style.textColor = this.textColor;
    this.style.textSize = this.textSize;
    this.style.buttonSize = this.buttonSize;
    this.style.buttonBackground = this.buttonBackground;
    this.style.deleteButtonBackground = this.deleteButtonBackground;
    this.style.deleteButtonSize = this.deleteButtonSize;
    this.style.hapticFeedback = this.hapticFeedback;
    this.style.buttonColor = this.buttonColor;
    setLayoutManager(new LTRGridLayoutManager(getContext(), 3));
    this.adapter = new PinAdapter(getContext());
    this.adapter.itemListener = this.adapterListener;
    this.adapter.actionListener = this.adapterCallback;
    this.adapter.style = this.style;
    setAdapter(this.adapter);
    // The span count of 3 must match the layout manager's three columns.
    this.itemDecoration = new PinItemDecoration(this.horizontalSpacing, this.verticalSpacing, 3, false);
    addItemDecoration(this.itemDecoration);
    setOverScrollMode(2);
  }

  public void clearPin() {
    // Reset before updateDots so the indicator receives 0 and clears every dot.
    this.pin = "";
    this.adapter.pinLength = 0;
    this.adapter.notifyItemChanged(11);
    if (this.indicatorDots != null) {
      this.indicatorDots.updateDots(this.pin.length());
    }
  }

  public int getPinLength() {
    return this.pinLength;
  }

  public int getTextColor() {
    return this.textColor;
  }

  public int getTextSize() {
    return this.textSize;
  }

  public boolean hasIndicator() {
    return this.indicatorDots != null;
  }

  public void setPinLength(int i) {
    this.pinLength = i;
    // Only the indicator is resized here. The adapter is not told of the new length.
    if (hasIndicator()) {
      this.indicatorDots.setPinLength(i);
    }
  }

  public void setPinLockListener(PinLockListener pinLockListener2) {
    this.pinLockListener = pinLockListener2;
  }

  public void setTextColor(int i) {
    this.textColor = i;
    // Changes the style shared with the adapter in place before notifying it.
    this.style.textColor = i;
    this.adapter.notifyDataSetChanged();
  }

  public void setTextSize(int i) {
    this.textSize = i;
    this.style.textSize = i;
    this.adapter.notifyDataSetChanged();
  }
}
