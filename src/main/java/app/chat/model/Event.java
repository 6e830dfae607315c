package app.chat.model;

/**
 * Immutable event record tied to an id.
 */
public class Event {

    // Related id
    public final String uid;

    // Time when this event happened
    public final long time;

    // Event type
    public final int type;

    // Associated data
    public final Object data;

    // Constructor
    public Event(String uid, long time, int type, Object data) {
        // Every field is final; data is kept as given, with no copy.
        this.uid = uid;
        this.time = time;
        this.type = type;
        this.data = data;
    }

}
