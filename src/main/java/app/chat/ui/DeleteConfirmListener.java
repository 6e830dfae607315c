/*
 * When the confirmation dialog's positive button is pressed, calls the activity's sendFiles with
 * the held items and true.
 */
package app.chat.ui;

import android.app.Dialog;

import com.brivanix.kuaibao.msg.MessageActivity;

import java.util.List;

import app.dialog.NoticeDialog;

public class DeleteConfirmListener implements NoticeDialog.NoticeListener {
    public final MessageActivity activity;
    public final List items;

    public DeleteConfirmListener(MessageActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onButtonClick(int which) {
        // Any other button leaves the items unsent.
        if (which == Dialog.BUTTON_POSITIVE) {
            MessageActivity activity = this.activity;
            activity.sendFiles(this.items, true);
        }
    }
}
