/*
 * Holds a JSON packet made of a type string and a payload object, built from fields or by parsing
 * text, and turned back into JSON by toJson.
 */
package app.chat.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPacket {

    // Packet type
    public String type;

    // Packet payload
    public JSONObject payload;

    // Constructor
    public JsonPacket(String type, JSONObject payload) {
        this.type = type;
        this.payload = payload;
    }

    // Constructor
    public JsonPacket(String json) {
        try {
            JSONObject jo = new JSONObject(json);

            // Absent keys, or a payload that is not an object, leave the field null; text that
            // fails to parse leaves both null.
            if (jo.has("type")) {
                this.type = jo.optString("type");
            }
            if (jo.has("payload")) {
                this.payload = jo.optJSONObject("payload");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Generate json representation
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        try {
            // A null or empty type is left out of the output.
            if (!TextUtils.isEmpty(type))
                jo.put("type", type);

            if (payload != null)
                jo.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

}
