package app.chat.model;

import util.text.IntentUtils;

/**
 * Chat session: its latest message, timestamps and unread count.
 */
public class Session {

    // Session id
    public final String uid;

    // Display name
    public String name = "";

    // Last message
    public Message2 message;

    // Session create time
    public long created;

    // Message update time
    public long updated;

    // Session type
    public int type;

    // Unread message count
    public int unread;

    // This session is informed
    public boolean informed;

    // Constructor
    public Session(String uid) {
        // The uid is fixed for the object's lifetime.
        this.uid = uid;
    }

    // Get group key
    public static String groupKey(String gid) {
        // Group session keys carry the "g" prefix, so they never clash with other ids.
        return IntentUtils.prefixed("g", gid);
    }

}
