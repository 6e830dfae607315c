/*
 * Serializable description of one request step: the permissions asked together, plus the resources
 * for an optional explanatory dialog.
 */
package app.permission;

import java.io.Serializable;

public class PermissionGroup implements Serializable {
    public String[] permissions;
    public int titleRes;
    public int messageRes;
    /**
     * When nonzero, requestGroup uses this layout ahead of messageRes.
     */
    public int customLayout;

    public PermissionGroup() {
    }

    public PermissionGroup(String[] permissions, int titleRes, int messageRes) {
        this.permissions = permissions;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }
}
