/*
 * Base for the app's dialogs. A subclass sets fields such as layoutRes, gravity and
 * backgroundColor, then calls create or show. create builds an AnimatedDialog in a full-screen
 * theme, applies window settings, and then calls the subclass's bindViews to wire its views. show
 * builds the dialog only once and reuses it afterwards.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.brivanix.kuaibao.R;

public abstract class DialogBuilder implements View.OnClickListener {

    public final Activity activity;

    @LayoutRes
    public int layoutRes;

    @StyleRes
    public int animRes;

    /**
     * 0 keeps the theme's window background. Any other value sets a colour background and a
     * full-height window.
     */
    public int backgroundColor;

    public int gravity = Gravity.CENTER;

    public boolean cancelable = true;

    public AnimatedDialog dialog;

    public DialogBuilder(@NonNull Activity activity) {
        this.activity = activity;
    }

    public abstract void bindViews();

    public AnimatedDialog create() {
        dialog = new AnimatedDialog(activity, R.style.DialogFullScreen);
        dialog.setOwnerActivity(activity);
        dialog.setContentView(layoutRes);
        dialog.setCancelable(cancelable);
        // Touches outside never close the dialog; only the back key can, and only when cancelable
        // is true.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setWindowAnimations(animRes);
        if (backgroundColor != 0) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            WindowManager.LayoutParams lp = window.getAttributes();
            // -1 is MATCH_PARENT, so the coloured background covers the full height of the window.
            lp.height = -1;
            window.setAttributes(lp);
        }
        // Runs after setContentView, so that subclasses can find their views in the dialog.
        bindViews();
        return dialog;
    }

    /**
     * Builds the dialog on first use only; the next calls show the same instance.
     */
    public Dialog show() {
        if (dialog == null) {
            create();
        }
        dialog.show();
        return dialog;
    }
}
