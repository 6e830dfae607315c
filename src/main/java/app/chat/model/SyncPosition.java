package app.chat.model;

/**
 * Sync cursors for fetching newer items (ft) and older items (oft).
 */
public class SyncPosition {

    // Time of fetching latest items
    public long ft;

    // Time of fetching items from older position
    public long oft;

}
