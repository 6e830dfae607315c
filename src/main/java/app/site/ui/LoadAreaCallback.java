/*
 * Handles the response that loads an existing area into MapAreaActivity. It first calls
 * loader.dispose2(0) and then takes the first Area in the response to set the area id. When the
 * area's coordinates hold exactly two values, it also shows the area on the map and fills the
 * radius seek bar and the name field.
 */
package app.site.ui;

import com.brivanix.kuaibao.site.MapAreaActivity;

import app.data.Area;
import app.data.AreaInfo;
import app.data.DataResponse;
import d.c.a.http.AuthFailedObserver;

public class LoadAreaCallback extends AuthFailedObserver {
    public final MapAreaActivity activity;

    public LoadAreaCallback(MapAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object data) {
        final DataResponse response = (DataResponse) data;
        activity.loader.dispose2(0);
        // A null or empty response leaves the screen as it is, and only the first Area is ever
        // used.
        if (response != null && response.data.size() > 0) {
            final Area area = (Area) response.data.get(0);
            activity.areaId = area.id;
            Double[] coordinates = area.coordinates;
            // The two values go to AreaInfo in reverse order, index 1 first and then index 0.
            if (coordinates != null && coordinates.length == 2) {
                activity.mapFragment.showArea(new AreaInfo(coordinates[1],
                        coordinates[0], area.radius, area.p));
                // Maps the radius to seek bar steps of 500. For example, a radius of 1500 gives
                // progress 2, and any radius below 1000 clamps to 0.
                activity.radiusSeek.setProgress(Math.max(0, area.radius / 500 - 1));
                activity.nameEdit.setText(area.alias);
            }
        }
    }
}
