package app.core.base.pin.lock;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brivanix.kuaibao.control.ScreenLockView;

/**
 * The child device's lock screen shown in a host activity: a ScreenLockView (lockLayout) that
 * unlocks through a LockPresenter with the stored PIN; dismiss closes the host.
 */
public class LockView {
    public final Context context;
    public View lockLayout;

    public LockView(Activity host) {
        this.context = host;
    }

    /** Builds the lock layout for the host to show. */
    public ScreenLockView show() {
        ScreenLockView view = new ScreenLockView(context, null);
        view.setLockCallback(new LockPresenter(this));
        lockLayout = view;
        return view;
    }

    public void dismiss() {
        lockLayout = null;
        ((Activity) context).finish();
    }
}
