/*
 * Shows a list of optional permissions that grows with the platform. Notifications always appear.
 * From API 23 the list adds battery optimization, auto start (when
 * PermitManager.isAutoBootManufacturer holds) and location, and from API 29 background location.
 * Tapping a row calls the matching PermitManager request or opens the settings screen. Unlike
 * PermissionDialog, each later onResume re-reads every row without checking what changed, and any
 * dismissal reports result code 502.
 */
package app.permission;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import app.dialog.NoticeDialog;
import app.im.session.SessionManager;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.ui.base.BaseDialogFragment;

public class PermissionSettingsFragment extends BaseDialogFragment implements ItemClickListener {
    public static final int REQUEST_NONE = 0;

    /**
     * Created in onViewCreated and cleared in onDestroyView; onResume uses its item count to tell
     * a first fill from a refresh.
     */
    public PermissionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perm_option, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, whatever caused it, after the base class has handled the
        // dismissal.
        dispatchResult(502, REQUEST_NONE, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TextView summary = (TextView) view.findViewById(R.id.summary);
        // While SessionManager.pendingUids has entries the summary switches to perm_summary2;
        // otherwise the layout's own text stays.
        if (!SessionManager.pendingUids.isEmpty()) {
            summary.setText(R.string.perm_summary2);
        }

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Same layout swap as in PermissionDialog: types 1 and 2 use perm_list_item3 and
        // perm_list_item4.
        adapter = new PermissionAdapter(this) {
            @Override
            public BaseViewHolder<PermissionItem> onCreateViewHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case 1:
                        return new ItemViewHolder(inflate(parent, R.layout.perm_list_item3), this);
                    case 2:
                        return new ItemViewHolder(inflate(parent, R.layout.perm_list_item4), this);
                    default:
                        return super.onCreateViewHolder(parent, viewType);
                }
            }
        };
        list.setAdapter(adapter);

        // Cancel and OK both send their clicks to this fragment.
        View button = view.findViewById(R.id.cancel);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.ok);
        button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are added once, in this order. For example, on API 26 with a manufacturer outside
        // the auto-boot list the rows are 4, 5 and 102; on API 22 only the notification row
        // appears.
        if (adapter.getItemCount() == 0) {
            adapter.add2(new PermissionItem(4, R.string.perm_notification, R.string.perm_notification_info));
            if (Build.VERSION.SDK_INT >= 23) {
                adapter.add2(new PermissionItem(5, R.string.perm_battery_save, R.string.perm_battery_save_info));
                if (PermitManager.isAutoBootManufacturer()) {
                    adapter.add2(new PermissionItem(6, R.string.perm_auto_start, R.string.perm_auto_start_info));
                }
                adapter.add2(new PermissionItem(102, R.string.perm_location, R.string.perm_location_info));
                if (Build.VERSION.SDK_INT >= 29) {
                    adapter.add2(new PermissionItem(103, R.string.perm_location_bg, R.string.perm_location_bg_info));
                }
            }
        } else {
            // refresh the state of every item
            adapter.dispatchPayload(110, -1, true);
        }

    }

    @Override
    public void onItemClick(int requestCode, int resultCode, Object object) {
        if (requestCode == 1) {
            PermissionItem item = (PermissionItem) object;
            switch (item.id) {
                // Accessibility shows no toast; its row updates on the next onResume.
                case 3:
                    PermitManager.requestAccessibility(getActivity());
                    break;
                case 4:
                    // The notification and battery cases toast permission_granted when the request
                    // call returns true.
                    if (PermitManager.requestNotification(getActivity()))
                        AppUtils.showToast(R.string.permission_granted);
                    break;
                case 5:
                    if (PermitManager.requestBatteryIgnore(getActivity())) {
                        AppUtils.showToast(R.string.permission_granted);
                    }
                    break;
                case 6:
                    // On Huawei devices a notice with the dialog_autoboot layout comes first, and
                    // only its positive button opens the auto-boot settings; other manufacturers
                    // go to those settings directly.
                    if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                        NoticeDialog dialog = new NoticeDialog(getActivity());
                        dialog.layoutRes = R.layout.dialog_autoboot;
                        dialog.animRes = R.style.DialogAnimation;
                        dialog.listener = new NoticeDialog.NoticeListener() {
                            @Override
                            public void onButtonClick(int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        PermitManager.showAutoBootSettings();
                                        break;
                                }
                            }
                        };
                        dialog.show();
                    } else {
                        PermitManager.showAutoBootSettings();
                    }
                    break;
                case 102:
                    // Both location cases toast tips_revoke_perm rather than permission_granted
                    // when the request returns true.
                    if (PermitManager.requestLocation(getActivity())) {
                        AppUtils.showToast(R.string.tips_revoke_perm);
                    }
                    break;
                case 103:
                    if (PermitManager.requestLocationAndBackground(getActivity(), 0)) {
                        AppUtils.showToast(R.string.tips_revoke_perm);
                    }
                    break;
            }
        }
    }
}
