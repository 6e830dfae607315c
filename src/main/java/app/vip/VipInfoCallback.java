/*
 * Handles the VIP price response for the VIP centre screen. A non-null result releases request
 * slot 3. Its subfee field is then parsed as JSON for the month and year prices and their original
 * prices. These fill the two price tabs and the pay button.
 */
package app.vip;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.vip.VipCenterActivity;

import d.c.a.http.AuthFailedObserver;
import app.data.VipInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoCallback extends AuthFailedObserver {
    public final VipCenterActivity activity;

    public VipInfoCallback(VipCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int responseCode, Object data) {
        VipInfoResponse result = (VipInfoResponse) data;
        // A null result leaves everything as it was, including request slot 3.
        if (result != null) {
            activity.requests.dispose2(3);
            String subfee = result.ol.data.subfee;
            try {
                // Each getInt throws on a missing or non-integer key. Prices read before the
                // failure stay on the activity, but no text is updated: a missing "oy" still
                // changes monthPrice and yearPrice.
                JSONObject object = new JSONObject(result.ol.data.subfee);
                activity.monthPrice = object.getInt("m");
                activity.yearPrice = object.getInt("y");
                activity.yearOriginPrice = object.getInt("oy");
                activity.monthOriginPrice = object.getInt("om");

                float spUnit = activity.getResources().getDisplayMetrics().scaledDensity;
                int color = androidx.core.content.ContextCompat.getColor(activity, R.color.textMain2),
                        color2 = androidx.core.content.ContextCompat.getColor(activity, R.color.textHint);
                activity.setPriceText(activity.monthTab, R.string.one_month,
                        activity.getString(R.string.price_format, activity.monthPrice),
                        activity.getString(R.string.origin_price_month, activity.monthOriginPrice), spUnit,
                        color, color2);
                activity.setPriceText(activity.yearTab, R.string.one_year,
                        activity.getString(R.string.price_format, activity.yearPrice),
                        activity.getString(R.string.origin_price_year, activity.yearOriginPrice), spUnit,
                        color, color2);
                // The pay button starts with the monthly price.
                activity.setPayButtonText(activity.getString(R.string.price_format, activity.monthPrice));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
