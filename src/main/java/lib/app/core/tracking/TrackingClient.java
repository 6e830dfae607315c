package lib.app.core.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.data.LocationInfo;
import app.permission.PermitManager;
import app.support.FileLogger;

/**
 * The service's location source: follows the system location provider while the location
 * permission is granted and hands each fix to its listener. release() stops the updates.
 */
public class TrackingClient implements LocationListener {

    /** Receives each new location of this device. */
    public interface Listener {
        void onLocation(LocationInfo location);
    }

    public final Context context;
    public final Listener listener;
    public LocationInfo lastLocation;
    public boolean started;

    public TrackingClient(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (started || !PermitManager.hasLocationPermission(context))
            return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            return;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60_000L, 10f, this, Looper.getMainLooper());
        started = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationInfo info = new LocationInfo(location.getLatitude(), location.getLongitude());
        info.time = location.getTime();
        info.speed = location.getSpeed();
        lastLocation = info;
        listener.onLocation(info);
    }

    public void release() {
        if (!started)
            return;
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null)
            manager.removeUpdates(this);
        FileLogger.debug("TrackingClient", "released");
    }
}
