/*
 * Message dialog with up to three buttons. bindViews sets optional button labels, title and
 * content on whichever views the layout contains. OK reports the positive button code, and cancel
 * or next report the negative code. A back-key cancel reports -5, and each button click then
 * closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.brivanix.kuaibao.R;

import app.support.FileLogger;

public class NoticeDialog extends DialogBuilder implements DialogInterface.OnCancelListener {
    public NoticeListener listener;
    /**
     * OK button text resource id.
     */
    @StringRes
    public int okTextRes;
    /**
     * Cancel button text resource id.
     */
    @StringRes
    public int cancelTextRes;
    /**
     * Optional title text.
     */
    public CharSequence titleText;
    /**
     * Content text.
     */
    public CharSequence contentText;

    public NoticeDialog(@NonNull Activity activity) {
        super(activity);
        animRes = R.style.NoticeAnimation;
    }

    @Override
    public void bindViews() {
        // Set here and not in the constructor, because the dialog exists only after create.
        dialog.setOnCancelListener(this);
        View button = dialog.findViewById(R.id.ok);
        if (button != null) {
            button.setOnClickListener(this);
            // A label is set only when a non-zero id was given and the view can show text.
            if (okTextRes != 0 && button instanceof TextView) {
                ((TextView) button).setText(okTextRes);
            }
        }
        button = dialog.findViewById(R.id.cancel);
        if (button != null) {
            button.setOnClickListener(this);
            if (cancelTextRes != 0 && button instanceof TextView) {
                ((TextView) button).setText(cancelTextRes);
            }
        }
        // The next view reports the same negative code as cancel.
        button = dialog.findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);

        if (titleText != null) {
            TextView textView = dialog.findViewById(R.id.title);
            if (textView != null)
                textView.setText(titleText);
        }
        if (contentText != null) {
            TextView textView = dialog.findViewById(R.id.content);
            if (textView != null)
                textView.setText(contentText);
        }
    }

    /**
     * Resolves the string at once; this must happen before create, because bindViews reads
     * contentText only there.
     */
    public NoticeDialog setContentRes(@StringRes int contentRes) {
        contentText = activity.getString(contentRes);
        return this;
    }

    public NoticeDialog setTitleRes(@StringRes int titleRes) {
        titleText = activity.getString(titleRes);
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (listener != null) {
            // -5 differs from the positive and negative codes, so the listener can tell a cancel
            // from a button press.
            listener.onButtonClick(-5);
        }
        FileLogger.debug("NoticeBuilder", "onCancel");
    }

    @Override
    public void onClick(View view) {
        if (dialog == null) return;
        // Stays 0 if a click comes from any other view that uses this listener.
        int button = 0;
        int id = view.getId();
        if (id == R.id.ok) {
            button = DialogInterface.BUTTON_POSITIVE;
        } else if (id == R.id.cancel || id == R.id.next) {
            button = DialogInterface.BUTTON_NEGATIVE;
        }
        if (listener != null) {
            listener.onButtonClick(button);
        }
        FileLogger.debug("NoticeBuilder", "onClick button=" + button);
        // Closes the dialog after the listener returns, whichever button was pressed.
        dialog.dismiss();
    }

    public interface NoticeListener {

        void onButtonClick(int type);
    }
}
