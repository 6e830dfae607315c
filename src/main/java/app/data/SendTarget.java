/*
 * Send target in which use maps to the JSON key "for", a Java keyword, and via defaults to 0x4.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class SendTarget {

    public String to;
    @SerializedName("for")
    public int use;
    public int via = 0x4;

    public SendTarget(){}

    public SendTarget(String target, int usage){
        to = target;
        use = usage;
    }
}
