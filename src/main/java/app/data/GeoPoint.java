/*
 * Serializable point read from the JSON keys p, lat, lnt and r; type stays -1 when p is absent.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoPoint implements Serializable {

    @SerializedName("p")
    public int type = -1;
    @SerializedName("lat")
    public double latitude;
    @SerializedName("lnt")
    public double longitude;
    @SerializedName("r")
    public double radius;
    public long time;
}
