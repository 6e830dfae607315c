/*
 * Request carrying a name, a GroupMember array serialized under the key "+" and an id string
 * serialized under "-".
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class GroupNameRequest {

    public String name;
    @SerializedName("+")
    public GroupMember[] userList;

    @SerializedName("-")
    public String userIds;

    public GroupNameRequest(String ids){
        userIds = ids;
    }

    public GroupNameRequest(){

    }
}
