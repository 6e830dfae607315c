/*
 * Adapts PermissionItem rows for a list, choosing each row's layout from its item's id and binding
 * a title, a summary and a grant indicator. ItemViewHolder reads the live grant state through
 * PermitManager for the bound id. It does this when bound and again whenever the adapter delivers
 * payload code 110, so rows update without a full rebind. HeaderViewHolder draws id 0 rows as a
 * title and subtitle that fire no click callback.
 */
package app.permission;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class PermissionAdapter extends BaseListAdapter<BaseViewHolder<PermissionItem>, PermissionItem> {
    public PermissionAdapter(ItemClickListener itemClickListener) {
        super(itemClickListener);
    }

    // 0: group header, ids below 100: view type 1, other ids: view type 2
    @Override
    public int getItemViewType(int position) {
        PermissionItem item = getItem(position);
        if (item.id == 0)
            return 0;
        else if (item.id < 100)
            return 1;
        else
            return 2;
    }

    /**
     * The two dialogs in this package override types 1 and 2 with their own layouts and fall back
     * here for header rows.
     */
    @Override
    public BaseViewHolder<PermissionItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(inflate(parent, R.layout.perm_list_group), this);
            case 1:
                return new ItemViewHolder(inflate(parent, R.layout.perm_list_item1), this);
            default:
                return new ItemViewHolder(inflate(parent, R.layout.perm_list_item2), this);
        }
    }


    public static class ItemViewHolder extends BaseViewHolder<PermissionItem> {
        public final TextView titleView;
        public final TextView summaryView;
        /**
         * May be a TextView, in which case refreshState shows enable/disable text instead of
         * toggling the selected state.
         */
        public final View checkBox;

        public ItemViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
            titleView = itemView.findViewById(R.id.title);
            summaryView = itemView.findViewById(R.id.summary);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

        @Override
        public void bind(PermissionItem entity) {
            // Stored first because refreshState, which onPayload also calls later, reads the id
            // from item.
            this.item = entity;
            // Ids 1 to 5 get tips_perm_next appended to their title; for example, id 3 shows its
            // title text followed by that string. Id 6 and ids from 100 up show the title alone.
            switch (entity.id) {
                case 3:
                case 1:
                case 2:
                case 5:
                case 4:
                    Resources res = itemView.getResources();
                    titleView.setText(res.getString(entity.titleRes) + res.getString(R.string.tips_perm_next));
                    break;
                default:
                    titleView.setText(entity.titleRes);
                    break;
            }
            // refreshState has no case for id 6, so its indicator would always read as off. It is
            // hidden, but because INVISIBLE (unlike GONE) still lays the view out, the row keeps
            // its shape.
            if (entity.id == 6)
                checkBox.setVisibility(View.INVISIBLE);
            else
                checkBox.setVisibility(View.VISIBLE);
            summaryView.setText(entity.summaryRes);
            refreshState();
        }

        /**
         * Re-checks the grant on every call rather than caching it, so the row reflects changes
         * made in system settings. Ids without a case, such as 6, count as not granted. bind must
         * have set item before this runs.
         */
        public void refreshState() {
            Context context = itemView.getContext();
            boolean granted;
            switch (item.id) {
                case 100:
                    granted = PermitManager.hasStoragePermission(context);
                    break;
                case 102:
                    granted = PermitManager.hasLocationPermission(context);
                    break;
                case 103:
                    granted = PermitManager.hasBackgroundLocation(context);
                    break;
                case 101:
                    granted = PermitManager.hasPermissions(context, new String[]{"android.permission.CAMERA"});
                    break;
                case 1:
                    granted = PermitManager.hasUsageAccess(context);
                    break;
                case 2:
                    granted = PermitManager.hasFloatWindowPermission(context);
                    break;
                case 5:
                    granted = PermitManager.isBatteryOptimizationIgnored(context);
                    break;
                case 4:
                    granted = PermitManager.areNotificationsEnabled(context);
                    break;
                case 104:
                    granted = PermitManager.hasCalendarPermission(context);
                    break;
                case 3:
                    granted = PermitManager.isAccessibilityEnabled(context);
                    break;
                default:
                    granted = false;
            }
            // The indicator view differs by layout: a TextView gets a text label, and any other
            // view is marked through its selected state.
            if (checkBox instanceof TextView) {
                ((TextView)checkBox).setText(granted ? R.string.enable : R.string.disable);
            } else {
                checkBox.setSelected(granted);
            }
        }

        @Override
        public void onPayload(int code, int position, Object object) {
            // Only code 110 is handled; any other payload code leaves the row as it is.
            switch (code) {
                case 110:
                    refreshState();
                    break;
            }
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder<PermissionItem> {
        public HeaderViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
            // Clears any click listener on the row so tapping a header fires no callback.
            itemView.setOnClickListener(null);
        }

        @Override
        public void bind(PermissionItem entity) {
            this.item = entity;
            TextView view = (TextView) itemView;
            int titleId = entity.titleRes;
            int subId = entity.summaryRes;
            Context context = itemView.getContext();
            // Below API 23 only the getColor overload without a theme exists; from API 23 the
            // theme-taking overload is called with a null theme.
            int titleCorlor = Build.VERSION.SDK_INT < 23 ? context.getResources().getColor(R.color.textHint)
                    : context.getResources().getColor(R.color.textHint, null);
            int subColor = 0;
            AppUtils.setTitleAndSubtitle(view, view.getResources().getString(titleId), view.getResources().getString(subId), titleCorlor, subColor);
        }
    }


}
