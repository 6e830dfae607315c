/*
 * Reacts to the buttons of a notice dialog shown for one PermissionGroup. The positive button
 * makes that group the fragment's currentGroup and requests its permissions under request code
 * 1000. Any other button skips the group by advancing groupIndex and calling requestNextGroup.
 */
package app.permission;

import android.content.DialogInterface;

import app.dialog.NoticeDialog;

public class DialogClickListener implements NoticeDialog.NoticeListener {
    public final PermissionFragment fragment;
    public final PermissionGroup request;

    public DialogClickListener(PermissionFragment fragment, PermissionGroup request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onButtonClick(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                fragment.currentGroup = request;
                fragment.requestPermissions(fragment.currentGroup.permissions, 1000);
                break;
            default:
                fragment.groupIndex++;
                fragment.requestNextGroup();
                break;
        }
    }
}
