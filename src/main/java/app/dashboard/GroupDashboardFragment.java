package app.dashboard;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.im.session.SessionManager;

import java.util.List;

/**
 * Group dashboard showing the pending users list with one item per page.
 */
public class GroupDashboardFragment extends AppListController {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set before super so the parent setup reads this page size.
        pageSize = 1;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public List<String> loadUserIds() {
        return SessionManager.pendingUids;
    }
}
