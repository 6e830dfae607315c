/*
 * Lists a user's devices, each row with a name, a view-screen button and a lock button whose text
 * and background follow the lock state stored on the phone. Clicks reach the adapter's listener as
 * codes: 202 for lock, 200 for view screen and 1 for anything else. MemoActionListener acts on 200
 * and 202.
 */
package app.memo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.DeviceInfo;
import app.util.sys.AppUtils;

public class DeviceInfoAdapter extends BaseListAdapter {

    /**
     * Read in onCreateViewHolder, so it only affects holders created after it is set; rows that
     * already exist keep their earlier choice.
     */
    public boolean hideLock;

    public DeviceInfoAdapter(ItemClickListener listener, boolean hide) {
        super(listener);
        hideLock = hide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceInfoViewHolder(inflate(parent, R.layout.device_info_item), this, hideLock);
    }

    public static class DeviceInfoViewHolder extends BaseViewHolder {

        public TextView deviceName;
        public TextView viewButton;
        public TextView lockButton;

        public DeviceInfoViewHolder(View view, ItemClickListener listener, boolean hideLock) {
            super(view, listener);
            deviceName = view.findViewById(R.id.device_name);
            viewButton = view.findViewById(R.id.view_screen);
            viewButton.setOnClickListener(this);
            lockButton = view.findViewById(R.id.btn_lock);
            // A hidden lock button still gets the click listener, but a GONE view cannot be
            // tapped.
            if (hideLock) {
                lockButton.setVisibility(View.GONE);
            }
            lockButton.setOnClickListener(this);
        }

        @Override
        public void bind(Object obj) {
            DeviceInfo device = (DeviceInfo) obj;
            item = device;
            deviceName.setText(device.name);
            // Reads the flag DeviceLockSyncCallback writes under "screen_lock_" plus the device
            // id; a device that was never synced counts as unlocked.
            boolean locked = AppUtils.getPrefBoolean(itemView.getContext(),
                    "pref_app", "screen_lock_" + device.id, false);
            if (!locked) {
                lockButton.setText(R.string.lock_screen);
                lockButton.setBackground(AppUtils.getAppResources().getDrawable(R.drawable.button_lock, null));
            } else {
                lockButton.setText(R.string.screen_locked);
                lockButton.setBackground(AppUtils.getAppResources().getDrawable(R.drawable.button_unlock, null));
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_lock) {
                dispatchClick(202);
            } else if (view.getId() == R.id.view_screen) {
                dispatchClick(200);
            } else {
                dispatchClick(1);
            }
        }
    }
}
