/*
 * Keeps dashboard rows in step with server data. It sends three API calls: pin a user, refresh
 * device locations, and load per-device status. Each call's observer is stored in a scheduler slot
 * (3 for pinning, 1 for refresh, 2 for load), and the observer clears that same slot when its
 * result arrives. Results are written into the AppItem objects held by the adapter, found by uid
 * through indexOfUser. Shared state goes into SessionManager's location and online caches.
 * pageSize must be set before createAdapter, onRefreshed or onBeforeLoad run, because each of them
 * passes it on.
 */
package app.dashboard;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.AppItem;
import app.data.AppUsage;
import app.data.CareInfo;
import app.data.ClientInfo;
import app.data.DeviceInfo;
import app.data.DeviceSummary;
import app.util.sys.AppUtils;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public abstract class AppListController extends BaseDashboardFragment {

   /**
    * Passed both to the adapter and to the device list and status requests, so these three stay
    * the same size.
    */
   public int pageSize;

   @Override
   public void onUserSelected(final String userId) {
      // Asks the server to pin this user; on success the user's row is moved to position 1.
      CareInfo careInfo = new CareInfo(userId, "");
      careInfo.set_top = true;
      Observable call = ApiClient.applySchedulers(ApiClient.api.setTop(careInfo));
      AuthFailedObserver<CareInfo> observer = new AuthFailedObserver<CareInfo>() {
         @Override
         public void onResult(int err, CareInfo s) {
            // Clears slot 3, which was filled by scheduler.set below, whether or not the call
            // succeeded.
            scheduler.dispose2(3);
            if (err == 0) {
               // The row is moved only if the call succeeded and the uid is still in the list. A
               // user removed meanwhile gives -1 and nothing moves.
               int location = indexOfUser(userId);
               if (location != -1)
                  adapter.moveItem(location, 1);
            }
         }
      };
      call.subscribe(observer);
      scheduler.set(3, observer);
   }

   /**
    * Copies the usage icon and name into the user's row in place. A null usage, an empty uid or an
    * unknown uid changes nothing, and no adapter update is sent from here.
    */
   public void updateUsage(String uid, AppUsage usage) {
      if (usage != null && !TextUtils.isEmpty(uid)) {
         int pos = indexOfUser(uid);
         if (pos != -1) {
            AppItem item = (AppItem) adapter.getItem(pos);
            item.usageBean.icon = usage.icon;
            item.usageBean.name = usage.name;
         }
      }
   }

   @Override
   public BaseDashboardAdapter createAdapter() {
      return new DashboardAdapter(this, pageSize);
   }

   @Override
   public void onRefreshed() {
      // Fetches device info and, for each device whose location SessionManager reports as changed,
      // updates the location and sends result 602 with that uid.
      Observable call = ApiClient.applySchedulers(ApiClient.api.getDeviceList(pageSize));
      AuthFailedObserver<List<DeviceInfo>> observer = new AuthFailedObserver<List<DeviceInfo>>() {
         @Override
         public void onResult(int err, @Nullable List<DeviceInfo> data) {
            // Frees slot 1 first. A null list (for example on error) then does nothing further.
            scheduler.dispose2(1);
            if (data != null) {
               for (DeviceInfo deviceInfo : data) {
                  boolean changed = SessionManager.updateLocation(deviceInfo.uid, deviceInfo);
                  if (changed) {
                     updateLocation(deviceInfo.uid, SessionManager.locationCache.get(deviceInfo.uid));
                     AppListController.this.dispatchResult(602, 0, deviceInfo.uid);
                  }
               }
            }
         }
      };
      call.subscribe(observer);
      scheduler.set(1, observer);
   }

   @Override
   public void onBeforeLoad() {
      // Fetches status summaries keyed by uid and applies them to every row already in the
      // adapter.
      Observable call = ApiClient.applySchedulers(ApiClient.api.getDeviceCare(pageSize));
      AuthFailedObserver<Map<String, List<DeviceSummary>>> observer = new AuthFailedObserver<Map<String, List<DeviceSummary>>>() {
         @Override
         public void onResult(int err, Map<String, List<DeviceSummary>> data) {
            List<DeviceSummary> list;
            scheduler.dispose2(2);
            if (data != null) {
               // Only rows that already exist are updated. Uids in the response with no row are
               // ignored.
               final int count = adapter.getItemCount();
               boolean needRefresh = false;
               for (int i = 0; i < count; i++) {
                  AppItem item = (AppItem) adapter.getItem(i);
                  // Only the first summary for each uid is used. A missing or empty list leaves
                  // that row as it was.
                  if ((list = data.get(item.uid)) != null && list.size() > 0) {
                     DeviceSummary update = list.get(0);
                     item.status.battery = update.battery;
                     item.status.network = update.network;
                     item.status.online = update.online;
                     item.status.locked = update.locked;
                     // Stores the lock flag per client id (key "screen_lock_" plus id) so it
                     // outlives this in-memory row.
                     AppUtils.putBoolean(getContext(), "pref_app", "screen_lock_" + update.id, update.locked);
                     item.status.reason = update.reason;
                     item.status.id = update.id;
                     item.status.name = update.name;
                     item.status.logout = update.logout;
                     // Makes sure every reported client id has an online-cache entry, creating one
                     // when it is first seen.
                     ClientInfo cached = SessionManager.onlineCache.get(update.id);
                     if (cached == null) {
                        cached = new ClientInfo();
                        cached.clientId = update.id;
                        SessionManager.onlineCache.put(cached.clientId, cached);
                     }
                     // The assignment comes first, so cached.online is always updated. needRefresh
                     // becomes true only for a listed user whose client is now offline, and once
                     // set it stays true.
                     if (!(cached.online = update.online) && !needRefresh && SessionManager.isListed(item.uid))
                        needRefresh = true;
                     // Sends payload 110 for this position so only the changed row is redrawn.
                     adapter.dispatchPayload(110, i, item);
                  }
               }
               // Result 605 is sent at most once per response, however many listed users went
               // offline.
               if (needRefresh) AppListController.this.dispatchResult(605, 0, null);
            }
         }
      };
      call.subscribe(observer);
      scheduler.set(2, observer);
   }
}
