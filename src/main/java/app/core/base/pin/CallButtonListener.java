package app.core.base.pin;

import android.content.Intent;
import android.view.View;

import com.brivanix.kuaibao.control.ScreenLockView;

/**
 * The lock screen's call key: opens the phone's dialer, so calls stay possible while locked.
 */
public class CallButtonListener implements View.OnClickListener {
    public final ScreenLockView lockView;

    public CallButtonListener(ScreenLockView lockView) {
        this.lockView = lockView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockView.context.startActivity(intent);
    }
}
