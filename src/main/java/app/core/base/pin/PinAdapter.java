package app.core.base.pin;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The keypad's twelve cells: digits 1 to 9, an empty cell, 0 and the delete key (position 11),
 * which shows only while some digits are keyed in (pinLength). Key presses go to itemListener,
 * the delete key to actionListener.
 */
public class PinAdapter extends RecyclerView.Adapter<PinAdapter.KeyHolder> {

    /** Told each digit key pressed. */
    public interface ItemListener {
        default void onKey(int digit) {
        }
    }

    /** Told each press of the delete key. */
    public interface ActionListener {
        default void onDelete() {
        }
    }

    public final Context context;
    public ItemListener itemListener;
    public ActionListener actionListener;
    public PinStyle style;
    /** How many digits are keyed in now. */
    public int pinLength;

    public PinAdapter(Context context) {
        this.context = context;
    }

    public static class KeyHolder extends RecyclerView.ViewHolder {
        public final TextView key;

        public KeyHolder(View itemView, TextView key) {
            super(itemView);
            this.key = key;
        }
    }

    @Override
    public int getItemCount() {
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 11 ? 1 : 0;
    }

    @Override
    public KeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView key = new TextView(context);
        key.setGravity(Gravity.CENTER);
        cell.addView(key, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        final KeyHolder holder = new KeyHolder(cell, key);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (style.hapticFeedback) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                int position = holder.getAdapterPosition();
                if (position == 11) {
                    if (actionListener != null) {
                        actionListener.onDelete();
                    }
                } else if (position != 9 && itemListener != null) {
                    itemListener.onKey(position == 10 ? 0 : position + 1);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(KeyHolder holder, int position) {
        TextView key = holder.key;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) key.getLayoutParams();
        if (position == 11) {
            params.width = params.height = style.deleteButtonSize;
            key.setText("\u232B");
            key.setTextColor(style.buttonColor);
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
            key.setBackground(style.deleteButtonBackground == null ? null
                    : style.deleteButtonBackground.getConstantState().newDrawable());
            key.setVisibility(pinLength > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            params.width = params.height = style.buttonSize;
            key.setText(position == 9 ? "" : String.valueOf(position == 10 ? 0 : position + 1));
            key.setTextColor(style.textColor);
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
            key.setBackground(style.buttonBackground == null ? null
                    : style.buttonBackground.getConstantState().newDrawable());
            key.setVisibility(position == 9 ? View.INVISIBLE : View.VISIBLE);
        }
        key.setLayoutParams(params);
    }
}
