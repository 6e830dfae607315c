/*
 * The backend stand-in's routes for chat: the GIF list (emojis) and reports of a group chat.
 * Uploads and downloads of chat files use the upload routes of GroupRoutes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ChatRoutes {

    static void register(BackendStandIn b) {
        // the GIF urls stored under collection "emojis" (field "url"), as {urls: [...]}
        b.route("GET", "/v1/kebo/emojis", call -> {
            JsonArray urls = new JsonArray();
            for (JsonElement gif : b.list("emojis", null, null)) {
                urls.add(gif.getAsJsonObject().get("url"));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("urls", urls);
            return answer;
        });
        // a report of a group chat: kept with its reporter
        b.route("POST", "/v1/kebo/groups/inform", call -> {
            JsonObject report = call.body().getAsJsonObject();
            report.addProperty("reporter", call.uid);
            b.save("informs", report);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            return answer;
        });
    }
}
