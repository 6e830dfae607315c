package app.dashboard;

import app.im.session.SessionManager;

import java.util.List;

/**
 * Dashboard of the members the user cares for (session "c"): one row per cared member, with the
 * latest group message row.
 */
public class GroupContactPage extends AppListController {
    @Override
    public List<String> loadUserIds() {
        return SessionManager.sessionUids;
    }
}
