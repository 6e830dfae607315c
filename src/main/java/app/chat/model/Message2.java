/*
 * Models one chat message whose mime string selects a numeric kind, with loosely typed extras read
 * through converting getters. For file messages getType derives a file category from the extras
 * and caches it back into extra under "type". Equality depends on uid alone.
 */
package app.chat.model;

import java.util.HashMap;

public class Message2 {

    // Unique id
    public String uid;

    // Session id
    public String sid;

    // User who sent this
    public String user;

    // MIME type, identify the message's meaning
    public String mime;

    // Kind derived from mime, see updateKind()
    public transient int kind = 0;

    // Time when send
    public long time;

    // Message extras
    public final HashMap<String, Object> extra = new HashMap<>();

    // Message status
    public transient int status;

    // Message flag
    public transient int flag;

    // Message tag
    public transient String tag;

    /**
     * New messages start with status 1; MessageDao replaces it with the stored value when reading
     * rows.
     */
    public Message2() {
        this.status = 1;
    }

    public Message2(String mime) {
        this();
        this.mime = mime;
        updateKind();
    }

    public boolean isFile() {
        return kind == 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A message without a uid equals only itself.
        if (uid == null) return false;
        return (o instanceof Message2) && uid.equals(((Message2) o).uid);
    }

    // 0 no mime, 1 text, 2 file, 3 emoji, 4 time, 5 join, 6 other
    public void updateKind() {
        if (mime == null || mime.isEmpty()) {
            kind = 0;
            return;
        }

        switch (mime) {
            case "chat/join":
                kind = 5;
                break;
            case "chat/text":
                kind = 1;
                break;
            case "chat/time":
                kind = 4;
                break;
            case "chat/file":
                kind = 2;
                break;
            case "chat/emoji":
                kind = 3;
                break;
            default:
                kind = 6;
                break;
        }
    }

    // File type: 1 image, 2 audio, 3 video, 4 apk, 5 other; 0 when not a file message or no mime
    public int getType() {
        // Non-file kinds return 0 at once; an Integer already under "type" is returned as is,
        // while any other value there, such as a Double, is worked out again.
        if (kind != 2) return 0;

        Object value = extra.get("type");
        if (value instanceof Integer) return (int) value;

        int type = 2;
        value = extra.get("mime");

        if (value instanceof String) {
            String mime = (String) value;

            if (mime.startsWith("image/")) {
                type = 1;
            } else if (mime.startsWith("audio/")) {
                type = 2;
            } else if (mime.startsWith("video/")) {
                type = 3;
            } else if (mime.equals("application/vnd.android.package-archive")) {
                type = 4;
            } else if (getString("mime", "").isEmpty() && getString("name", "").endsWith(".apk")) {
                extra.put("mime", "application/vnd.android.package-archive");
                type = 4;
            } else {
                type = 5;
            }

            // Caching means later calls skip this branch; for example mime "video/mp4" stores and
            // returns 3. Without a string mime, 0 is returned and nothing is stored.
            extra.put("type", type);
            return type;
        }

        return 0;

    }

    public String getString(String key, String defaultValue) {
        Object value = extra.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public long getLong(String key) {
        Object value = extra.get(key);

        if (value instanceof Double) {
            // The fraction is cut toward zero, so 3.9 gives 3.
            return ((Double) value).longValue();
        } else if (value instanceof Long) {
            return (long) value;
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else {
            return 0L;
        }
    }

    public int getInt(String key) {
        Object value = extra.get(key);

        if (value instanceof Double) {
            return ((Double) value).intValue();
        } else if (value instanceof Integer) {
            return (int) value;
        } else if (value instanceof Long) {
            // Narrowing keeps the low 32 bits, so values outside the int range wrap.
            return ((Long) value).intValue();
        } else {
            return 0;
        }
    }

}
