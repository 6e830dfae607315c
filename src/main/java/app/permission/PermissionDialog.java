/*
 * Shows a dialog the user can leave only through its OK button, listing two required permissions:
 * app usage access (id 1) and the floating window (id 2). Tapping a row asks PermitManager to
 * request that permission. Each onResume re-reads both grants and refreshes only the rows whose
 * state changed. OK is enabled and tinted once both are granted; pressing it reports result code
 * 501 and dismisses the dialog.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.ui.base.BaseDialogFragment;

public class PermissionDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, ItemClickListener {
    /**
     * Passed as the request code of the result sent when OK is pressed.
     */
    public static final int REQUEST_NONE = 0;

    public TextView okButton;
    public PermissionAdapter adapter;

    /**
     * Grant states as of the last onResume; comparing them with fresh checks tells which rows need
     * refreshing.
     */
    public boolean usageGranted;
    public boolean floatingWindowGranted;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Together with onKey, this means neither outside touches nor the back key can close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    // Consumes the back key so the dialog cannot be dismissed with it.
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment pick its default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perm_option, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view. A recreated view gets a new, empty adapter from onViewCreated,
        // so the next onResume fills it again.
        okButton = null;
        adapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Swaps the item layouts for types 1 and 2 to perm_list_item3 and perm_list_item4; header
        // rows still use the base layout.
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

        View cancelButton = view.findViewById(R.id.cancel);
        // With cancel hidden, OK is the only way out of the dialog.
        cancelButton.setVisibility(View.GONE);
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.perm_recommend);
        TextView summary = view.findViewById(R.id.summary);
        summary.setText(R.string.perm_summary1);
        okButton = view.findViewById(R.id.ok);
        okButton.setText(R.string.go_home);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume reads the real state and fills the list. A later resume, such as after
        // returning from a settings screen, refreshes any row whose state changed.
        if (adapter.getItemCount() == 0) {
            Context context = getContext();
            usageGranted = PermitManager.hasUsageAccess(context);
            floatingWindowGranted = PermitManager.hasFloatWindowPermission(context);
            // Order matters: the usage row is position 0 and the floating window row is position
            // 1, which are the positions the payloads below target.
            adapter.add2(new PermissionItem(1, R.string.perm_app_usage, R.string.perm_app_usage_info));
            adapter.add2(new PermissionItem(2, R.string.perm_floating_window, R.string.perm_floating_window_info));
        } else {
            Context context = getContext();
            boolean granted = PermitManager.hasUsageAccess(context);
            if (usageGranted != granted) {
                usageGranted = granted;
                // For example, if usage access is turned on in settings, usageGranted goes from
                // false to true and only row 0 re-reads its state.
                adapter.dispatchPayload(110, 0, true);
            }
            granted = PermitManager.hasFloatWindowPermission(context);
            if (floatingWindowGranted != granted) {
                floatingWindowGranted = granted;
                adapter.dispatchPayload(110, 1, true);
            }
        }

        // For example, with usage granted but floating window not, OK stays disabled and its
        // background is tinted textMain10 instead of textMain1.
        boolean ready = usageGranted && floatingWindowGranted;
        okButton.setEnabled(ready);
        Drawable bg = okButton.getBackground();
        // SRC_ATOP paints the colour over the background's opaque pixels, so the button keeps its
        // shape.
        bg.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), ready ? R.color.textMain1 : R.color.textMain10), PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ok) {
            dispatchResult(501, REQUEST_NONE, null);
            dismiss();
        }
    }

    @Override
    public void onItemClick(int requestCode, int resultCode, Object object) {
        // Only request code 1 is handled, and object is cast to the tapped PermissionItem.
        if (requestCode == 1) {
            PermissionItem item = (PermissionItem) object;
            switch (item.id) {
                case 1:
                    // The granted toast shows only when the request call returns true; the row
                    // itself updates on the next onResume.
                    if (PermitManager.requestAppUsage(getActivity())) {
                        AppUtils.showToast(R.string.permission_granted);
                    }
                    break;
                case 2:
                    if (PermitManager.requestFloatWindow(getActivity())) {
                        AppUtils.showToast(R.string.permission_granted);
                    }
                    break;
            }
        }
    }

}
