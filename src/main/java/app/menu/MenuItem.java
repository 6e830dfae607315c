/*
 * Holds one icon menu entry: a title string resource, an icon resource where 0 means none, and
 * optional summary text, the only field changeable after construction.
 */
package app.menu;

public class MenuItem {
    public final int titleRes;
    public CharSequence summary;
    public final int iconRes;

    public MenuItem(int titleRes) {
        this.titleRes = titleRes;
        this.summary = null;
        this.iconRes = 0;
    }

    public MenuItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.summary = null;
        this.iconRes = iconRes;
    }

    public MenuItem(int titleRes, int iconRes, CharSequence summary) {
        this.titleRes = titleRes;
        this.summary = summary;
        this.iconRes = iconRes;
    }
}
