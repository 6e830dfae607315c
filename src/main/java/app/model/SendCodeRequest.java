/*
 * Send target in which use maps to the JSON key "for", a Java keyword, and via defaults to 0x4.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class SendCodeRequest {

    public String to;
    @SerializedName("for")
    public int use;
    public int via = 0x4;

    public SendCodeRequest(){}

    public SendCodeRequest(String target, int usage){
        to = target;
        use = usage;
    }
}
