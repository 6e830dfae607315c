/*
 * Loads one chat's messages from MessageDao whose mime is "chat/file" and whose extra text
 * declares an image mime type.
 */
package app.chat.ui;

import java.util.List;
import java.util.concurrent.Callable;

import app.chat.db.MessageDao;
import app.chat.model.Message2;

public class ChatImageQuery implements Callable<List<Message2>> {

    public final String uid;

    public ChatImageQuery(ChatImageFragment fragment, String uid) {
        this.uid = uid;
    }

    @Override
    public List<Message2> call() throws Exception {
        // The LIKE pattern matches extra text containing "mime":"image/ anywhere, with backslash
        // declared as the escape character for the quotes.
        return MessageDao.getItemList(uid, "mime=? AND extra LIKE ? ESCAPE '\\'", new String[]{"chat/file", "%\\\"mime\\\":\\\"image/%"}, false, null);
    }
}
