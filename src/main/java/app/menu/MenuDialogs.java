/*
 * Builds option-list dialogs from fixed arrays of string resource ids. show fills a MenuAdapter
 * with one array, puts it in an OptionsDialog and hands over the caller's listener; several arrays
 * end with the system cancel string, which MenuAdapter colours differently.
 */
package app.menu;

import android.app.Activity;
import android.app.Dialog;

import com.brivanix.kuaibao.R;

import app.dialog.OptionsDialog;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class MenuDialogs {
    public static final Integer[] siteItems = new Integer[] {
            R.string.site_setting, R.string.scan_qr_code
    };

    public static final Integer[] settingItems = new Integer[] {
            R.string.site_setting
    };

    public static final Integer[] mediaItems = new Integer[] {
            R.string.photo_alert, R.string.galery_alert, android.R.string.cancel
    };

    public static final Integer[] deleteItems = new Integer[] {
            R.string.delete, android.R.string.cancel
    };

    public static final Integer[] deviceItems = new Integer[] {
            R.string.remote_screen_access, R.string.lock_screen, R.string.end_care_relation,
            R.string.site_update, R.string.site_area, android.R.string.cancel
    };

    public static final Integer[] leaveGroupItems = new Integer[] {
            R.string.leave_group, android.R.string.cancel
    };

    public static Dialog show(Activity activity, Integer[] items, ItemClickListener listener) {
        OptionsDialog dialog = new OptionsDialog(activity);
        // The dialog is the adapter's click listener, so row clicks reach the dialog, which holds
        // the caller's listener in itemListener.
        BaseListAdapter<BaseViewHolder<Integer>, Integer> adapter = new MenuAdapter(dialog);
        // Rows follow the order of the chosen array.
        adapter.addArray(items);
        dialog.layoutRes = R.layout.menu_list;
        dialog.adapter = adapter;
        dialog.itemListener = listener;
        dialog.dismissOnSelect = true;
        return dialog.show();
    }
}
