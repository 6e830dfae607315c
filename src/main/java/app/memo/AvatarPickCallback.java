/*
 * Reacts to a choice in the media menu by comparing the item's identity with
 * MenuDialogs.mediaItems. The first entry opens the camera through AvatarHelper, the second opens
 * the system document picker for images, and any other item is ignored.
 */
package app.memo;

import android.content.Intent;
import android.provider.MediaStore;

import app.recycler.ItemClickListener;
import app.menu.MenuDialogs;
import app.permission.PermitManager;

public final class AvatarPickCallback implements ItemClickListener {

    public final AvatarHelper activity;

    public AvatarPickCallback(AvatarHelper avatarHelper) {
        activity = avatarHelper;
    }

    @Override
    public final void onItemClick(int eventType, int position, Object item) {
        AvatarHelper activity = this.activity;
        if (item == MenuDialogs.mediaItems[0]) {
            activity.openCamera();
        } else if (item == MenuDialogs.mediaItems[1]) {
            // The picker starts only when requestStorage returns true; its result comes back to
            // the activity with request code 1.
            if (PermitManager.requestStorage(activity.activity)) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.activity.startActivityForResult(intent, 1);
            }
        }
    }
}
