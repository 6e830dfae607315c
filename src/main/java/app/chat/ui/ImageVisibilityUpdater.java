/*
 * After a save finishes, hides the download button, but only if the saved message is still on the
 * visible page and now carries a "uri".
 */
package app.chat.ui;

import android.view.View;

import app.chat.model.Message2;
import io.reactivex.functions.Consumer;

public class ImageVisibilityUpdater implements Consumer<String> {

    public final ChatImageFragment fragment;
    public final Message2 message;

    public ImageVisibilityUpdater(ChatImageFragment fragment, Message2 message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void accept(String t) throws Exception {
        Message2 currentImage = (Message2) fragment.adapter.getItem(fragment.pager.getCurrentItem());
        // If the user has swiped away, the button belongs to another image, whose visibility
        // onPageSelected has already set.
        if (currentImage.equals(message)) {
            String uri = message.getString("uri", null);
            // "uri" is absent when saving failed, so the button stays visible for another attempt.
            if (uri != null) {
                fragment.downloadButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
