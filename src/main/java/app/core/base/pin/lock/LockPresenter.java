package app.core.base.pin.lock;

import com.brivanix.kuaibao.control.ScreenLockView;

/**
 * The lock callback of a ScreenLockView: a right PIN dismisses its LockView.
 */
public class LockPresenter implements ScreenLockView.LockCallback {
    public final LockView lockView;

    public LockPresenter(LockView lockView) {
        this.lockView = lockView;
    }
}
