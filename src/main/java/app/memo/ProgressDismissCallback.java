/*
 * Listens to the notice dialog's buttons; button id -5 disposes slot 1 of the task runner, the
 * same slot MemoSaveCallback clears.
 */
package app.memo;

import com.brivanix.kuaibao.user.MemoManagementActivity;

import app.dialog.NoticeDialog.NoticeListener;

public class ProgressDismissCallback implements NoticeListener {

    public final MemoManagementActivity activity;

    public ProgressDismissCallback(MemoManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int buttonId) {
        if (buttonId == -5) {
            activity.taskRunner.dispose2(1);
        }
    }
}
