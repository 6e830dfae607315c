/*
 * Event record whose addr field is read from the JSON key addrtype.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class CourseInfo {

    public long time;

    public String event;

    public long aid;

    public String alias;

    @SerializedName("addrtype")
    public int addr;
}
