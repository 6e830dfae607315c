/*
 * On click type 1, builds a "chat/emoji" message addressed to the activity's current chat target
 * and puts the clicked URL in its extra. The message goes to appendSentMessage; other click types
 * are ignored.
 */
package app.chat.ui;

import com.brivanix.kuaibao.msg.MessageActivity;

import app.chat.model.Message2;
import app.recycler.ItemClickListener;
import core.chat.ChatHelper;

public class MessageEmojiListener implements ItemClickListener {
    public final MessageActivity activity;

    public MessageEmojiListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int type, int position, Object payload) {
        if (type != 1) {
            return;
        }
        // For type 1 the payload must be the emoji's URL string.
        String url = (String) payload;
        MessageActivity thiz = this.activity;
        Message2 message = ChatHelper.createMessage("chat/emoji", thiz.chatTarget.uid);
        message.extra.put("url", url);
        thiz.appendSentMessage(message);
    }
}
