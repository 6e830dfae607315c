package app.permission;

/**
 * One row of a permission list: id 0 is a group header; ids below 100 are settings-screen
 * permissions (usage, overlay, accessibility, notification, battery, auto start), 100 and up are
 * runtime permissions (files, camera, location, background location, calendar).
 */
public class PermissionItem {
    public final int id;
    public final int titleRes;
    public final int summaryRes;

    public PermissionItem(int id, int titleRes, int summaryRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
    }
}
