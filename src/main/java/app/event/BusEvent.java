package app.event;

/**
 * A message on the app-wide {@link EventBus}: {@code what} names the event, {@code where} is the
 * optional int argument (the conversation type of event 2000), {@code arg1} and {@code arg2} carry
 * the objects in the order they are passed.
 */
public class BusEvent {
    public int what;
    public int where;
    public Object arg1;
    public Object arg2;

    public BusEvent(int what) {
        this.what = what;
    }

    public BusEvent(int what, Object arg1) {
        this.what = what;
        this.arg1 = arg1;
    }

    public BusEvent(int what, Object arg1, Object arg2) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public BusEvent(int what, int where, Object arg1, Object arg2) {
        this.what = what;
        this.where = where;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
