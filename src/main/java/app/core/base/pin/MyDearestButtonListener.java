package app.core.base.pin;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.brivanix.kuaibao.control.ScreenLockView;

/**
 * The lock screen's "my dearest" key: opens the phone's starred and frequent contacts to call.
 */
public class MyDearestButtonListener implements View.OnClickListener {
    public final ScreenLockView lockView;

    public MyDearestButtonListener(ScreenLockView lockView) {
        this.lockView = lockView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_STREQUENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockView.context.startActivity(intent);
    }
}
