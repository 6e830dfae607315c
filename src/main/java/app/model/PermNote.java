package app.model;

/**
 * One permission note from the server: when it was made and which permission it is about.
 */
public class PermNote {

    public long time;
    public int type;
}
