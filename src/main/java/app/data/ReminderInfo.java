/*
 * Reads the JSON keys timestamp and battery into time and level.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class ReminderInfo {

    @SerializedName("timestamp") public long time;
    @SerializedName("battery") public int level;
}
