/*
 * Location sample read from short JSON keys such as ft, lat, lnt, dt and sp; type and addr stay -1
 * when p or addrtype is absent.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class LocationInfo {

    public String site;
    public String rsite;

    public String alias;
    public String city;
    public String ct;
    public long areaid;

    @SerializedName("ft")
    public long time;
    @SerializedName("lat")
    public double latitude;
    @SerializedName("lnt")
    public double longitude;

    @SerializedName("dt")
    public long duration;
    @SerializedName("sp")
    public float speed;
    @SerializedName("p")
    public int type = -1;
    @SerializedName("addrtype")
    public int addr = -1;

    public int t;
    public boolean online;

    /**
     * Transient, as is visible, so serialization skips both fields; visible starts out true.
     */
    public transient long cacheTime;
    public transient boolean visible = true;

    public LocationInfo(){

    }

    public LocationInfo(double latitude, double longitude){
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
