/*
 * User profile whose identity is uid, read from the JSON key id; equals and hashCode use only uid,
 * so BaseListAdapter lookups match users by id.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    /**
     * Static and mutable, so a value set here is shared by every caller.
     */
    public static String currentUid = "";
    public static String accessKey = "";

    @SerializedName("id")
    public String uid;
    public String name;
    public String firstName;
    public String lastName;
    public String birthday;
    public String sg;
    public int gender;
    public String avatar;
    public final List<String> thumbs = new ArrayList<>();
    public int flag = 2;
    public int type = 0;
    public long version;
    /**
     * Transient, as is unread, so serialization neither writes nor reads either field.
     */
    public transient boolean dirty;
    public final List<DeviceInfo> devices = new ArrayList<>();

    public transient int unread;
    public transient boolean loaded;
    public transient int avatarColor;

    public UserInfo() {

    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public boolean isChild() {
        return type == 2;
    }

    public boolean isMember() {
        return type == 3;
    }

    public boolean isParent() {
        return type == 1;
    }

    /**
     * Depends only on vipExpireTime being positive, not on comparing it with the current time.
     */
    public boolean isVip() {
        return vipExpireTime>0;
    }

    public int vipLevel;

    public long vipExpireTime;

    @Override
    public boolean equals(Object o) {
        // A user whose uid is null equals only itself and hashes by identity.
        return o==this || (uid!=null && (o instanceof UserInfo) && uid.equals(((UserInfo) o).uid));
    }

    @Override
    public int hashCode() {
        return uid!=null ? uid.hashCode() : super.hashCode();
    }
}
