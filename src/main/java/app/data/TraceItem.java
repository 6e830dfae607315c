/*
 * Serializable trace segment read from the JSON keys st, et, saddr and eaddr, plus a list of
 * GeoPoint samples. cached is transient, so it is never serialized and reads back false.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceItem implements Serializable {

    @SerializedName("st")
    public long startTime;
    @SerializedName("et")
    public long endTime;
    public long elapsed;
    public int type;

    @SerializedName("saddr")
    public String startAddr;
    @SerializedName("eaddr")
    public String endAddr;

    public final List<GeoPoint> data = new ArrayList<>();

    public transient boolean cached = false;

    /** Whether the list shows this item's date header (set by TraceListFragment for multi-day tabs). */
    public transient boolean showDate;
}
