/*
 * Loading dialog that also acts as an RxJava Disposable. show waits 500 ms before displaying, so
 * short operations never flash it. Once it is visible, dispose keeps it up for at least 500 ms in
 * total before closing it. Both timings go through one Handler, with showTask and dismissTask as
 * the shared state. dispose also disposes the linked subscription, and a cancel closes the dialog
 * through dispose.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.brivanix.kuaibao.R;
import io.reactivex.disposables.Disposable;

public class WaitingDialog extends DialogBuilder
        implements Disposable, DialogInterface.OnCancelListener {

    /**
     * Created with the constructing thread's looper, so the tasks run on that thread.
     */
    public final Handler handler = new Handler();

    public CharSequence messageText;

    public Disposable subscription;

    /**
     * -1 while the dialog is not visible; otherwise the time showTask displayed it, which dispose
     * uses for the 500 ms minimum.
     */
    public long showStartTime = -1;

    public WaitingDialog(@NonNull Activity activity) {
        super(activity);
        animRes = R.style.WaitingAnimation;
    }

    @Override
    public void bindViews() {
        if (messageText != null) {
            TextView textView = dialog.findViewById(R.id.content);
            if (textView != null) {
                textView.setText(messageText);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    public final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.show();
                showStartTime = System.currentTimeMillis();
            }
        }
    };

    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                // The dialog is cleared after closing, so a later show builds a new one.
                dialog.dismiss();
                dialog = null;
            }
            showStartTime = -1;
        }
    };

    @Override
    public Dialog show() {
        if (dialog == null)
            dialog = create();

        // Calling show again cancels a pending close, so the dialog stays up.
        handler.removeCallbacks(dismissTask);
        if (!dialog.isShowing()) {
            showStartTime = -1;
            // Posts at most one pending show; repeated calls within the 500 ms do not restart the
            // delay.
            if (!handler.hasCallbacks(showTask))
                handler.postDelayed(showTask, 500);
        }

        return dialog;
    }

    @Override
    public void dispose() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        if (dialog != null) {
            // A show that has not run yet is cancelled. If dispose comes at 300 ms, the dialog is
            // closed without ever having appeared.
            handler.removeCallbacks(showTask);
            if (showStartTime == -1) {
                dialog.dismiss();
            } else {
                // Example: shown at time t and disposed at t+200 gives diff 200, so the close is
                // posted 300 ms later and the dialog stays visible for 500 ms in all.
                long diff = System.currentTimeMillis() - showStartTime;
                if (diff < 500) {
                    if (!handler.hasCallbacks(dismissTask))
                        handler.postDelayed(dismissTask, 500 - diff);
                } else {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * True once dispose() has released the linked subscription (or none was linked).
     */
    @Override
    public boolean isDisposed() {
        return subscription == null;
    }

    public WaitingDialog setMessageRes(@StringRes int waitingTextRes) {
        messageText = activity.getString(waitingTextRes);
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cleared first, because the dialog is already cancelled; dispose then only releases the
        // subscription and skips the closing steps.
        dialog = null;
        dispose();
    }
}
