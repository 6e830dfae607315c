/*
 * Serializable usage record for one app; ScrollLoadListener passes the id of the last shown record
 * as lastId when it loads more.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppUsage implements Serializable {

    @SerializedName("id")
    public String id;
    public String name;
    public String icon;
    public String user_id;
    public String package_name;
    public long duration;
    public long screen_time;
    public long start_time;
    public float time_zone;
    public String atype;
}
