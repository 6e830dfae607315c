/*
 * Static in-memory store of chat sessions, users, online state, nicknames and locations, with
 * lookups that build display names and session names from it. No map or list here is synchronized.
 * Most methods only read the caches. getPreferredSession prunes sessionList and updateLocation
 * writes locationCache. getUserInfo returns a new object for an uncached uid without storing it,
 * and asks for the user to be loaded through the event bus.
 */
package app.im.session;

import com.brivanix.kuaibao.R;

import core.chat.ChatHelper;
import app.chat.model.Session;
import app.data.ChildInfo;
import app.data.ClientInfo;
import app.data.DeviceInfo;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.LocationInfo;
import app.data.SiteInfo;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.support.ActivityTracker;
import app.support.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionManager {
    public static final HashMap<String, UserInfo> userCache = new HashMap<>();
    public static final List<GroupInfo> sessionList = new ArrayList<>();
    public static final List<String> sessionUids = new ArrayList<>();
    /**
     * Built in the static block with the current user as its only member, role 1, and used as
     * getPreferredSession's fallback. UserInfo.currentUid is read only at class load.
     */
    public static final GroupInfo mySession;
    public static final List<String> pendingUids = new ArrayList<>();
    public static final HashMap<String, LocationInfo> locationCache = new HashMap<>();
    public static final List<SiteInfo> contactList = new ArrayList<>();
    public static final GroupInfo csSession = new GroupInfo("", "c");
    public static final GroupInfo tabSession = new GroupInfo("", "t");
    public static final List<Session> messageList = new ArrayList<>();
    public static final HashMap<String, ClientInfo> onlineCache = new HashMap<>();
    public static final HashMap<String, ChildInfo> nickCache = new HashMap<>();

    static {
        mySession = new GroupInfo("", "m");
        mySession.members.add(new GroupMember(UserInfo.currentUid, 1));
    }

    /**
     * Linear search by exact id that returns null when no session matches.
     */
    public static GroupInfo findSession(String gid) {
        for (GroupInfo group : sessionList) {
            if (group.id.equals(gid)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Walks sessionList in order. Sessions without the current user are removed and deleted
     * through ChatHelper, and i and j step back so no element is skipped. The first session with
     * more than one member wins; otherwise the result is the last one holding the user, or
     * mySession if none does.
     */
    public static GroupInfo getPreferredSession() {
        GroupInfo result = mySession;
        for (int i = 0, j = sessionList.size(); i < j; i++) {
            GroupInfo group = sessionList.get(i);
            if (group.indexOfMember(UserInfo.currentUid) != -1) {
                if (group.members.size() > 1) {
                    if (FileLogger.isEnabled()) {
                        FileLogger.debug("IMValues", "getPreferredGroup uid=" + group.id);
                    }
                    result = group;
                    break;
                }
                result = group;
            } else {
                sessionList.remove(i--);
                j--;
                ChatHelper.deleteGroup(group.id);
                if (FileLogger.isEnabled()) {
                    FileLogger.debug("IMValues", "getPreferredGroup i am not in uid=" + group.id);
                }
            }
        }

        return result;
    }

    /**
     * The uid's first character is a type prefix and the rest is the id. 'u' gives the user's
     * display name; an id of m gives the me string. A known group gives tab_mine with one member,
     * else family_member, and an unknown group falls back to session.name. A null uid, or one
     * shorter than two characters, gives an empty string.
     */
    public static String getSessionName(Session session) {
        ActivityTracker tracker = ActivityTracker.instance;
        String id;

        if (FileLogger.isEnabled()) {
            FileLogger.debug("IMValues", "getSessionName uid=" + session.uid);
        }
        if (session.uid != null && session.uid.length() > 1) {
            id = session.uid.substring(1);
        } else {
            return "";
        }
        if (session.uid.charAt(0) == 'u') {
            return getDisplayNameById(id);
        }
        if ("m".equals(id)) {
            return tracker.appContext.getString(R.string.me);
        }
        GroupInfo group = findSession(id);
        if (group == null) {
            return session.name;
        }
        if (FileLogger.isEnabled()) {
            for (int i = 0; i < group.members.size(); i++) {
                FileLogger.debug("IMValues", "getSessionName user=" + group.members.get(i).uid);
            }
        }
        if (group.members.size() == 1) {
            return tracker.appContext.getString(R.string.tab_mine);
        }
        return tracker.appContext.getString(R.string.family_member);
    }

    public static final int[] avatarColors = {0xFF71CAFE, 0xFFFF9EA4, 0xFFFFC784};

    /**
     * Uid 10000 gets the cs_name string, is marked loaded and gets the first palette color. Any
     * user not yet loaded fires bus event 320 with the uid on every call until it is loaded.
     */
    public static UserInfo getUserInfo(String uid) {
        UserInfo userInfo = userCache.get(uid);
        if (userInfo == null) {
            userInfo = new UserInfo(uid);
            if ("10000".equals(uid)) {
                userInfo.name = ActivityTracker.instance.appContext.getString(R.string.cs_name);
                userInfo.loaded = true;
                userInfo.avatarColor = avatarColors[0];
            }
        }
        if (!userInfo.loaded) {
            EventBus.instance.dispatch(new BusEvent(320, uid));
        }
        if (userInfo.avatarColor == 0) {
            if (userInfo.uid.equals(UserInfo.currentUid)) {
                userInfo.avatarColor = 0xFFB272FD;
            } else {
                // The index comes from nanoTime modulo 3; for example, a reading ending in 7 gives
                // 7 % 3 = 1, the second color.
                userInfo.avatarColor = avatarColors[(int) (System.nanoTime() % 3L)];
            }
        }
        return userInfo;
    }

    /**
     * A non-empty nickname from nickCache comes first, then the user's name, then the raw uid.
     */
    public static String getDisplayName(UserInfo user) {
        ChildInfo childInfo = nickCache.get(user.uid);
        if (childInfo != null && childInfo.nick != null && !childInfo.nick.isEmpty()) {
            return childInfo.nick;
        }
        return user.name == null ? user.uid: user.name;
    }

    /**
     * Same order as getDisplayName, but the user comes from getUserInfo, which may dispatch a load
     * request.
     */
    public static String getDisplayNameById(String uid) {
        ChildInfo childInfo = nickCache.get(uid);
        if (childInfo != null && childInfo.nick != null && !childInfo.nick.isEmpty()) {
            return childInfo.nick;
        }
        UserInfo userInfo = getUserInfo(uid);
        return userInfo.name == null ? userInfo.uid: userInfo.name;
    }

    public static boolean isListed(String uid) {
        return sessionUids.contains(uid);
    }

    /**
     * Unknown uids count as offline.
     */
    public static boolean isOnline(String uid) {
        ClientInfo client = onlineCache.get(uid);
        return client != null && client.online;
    }

    /**
     * Rejects a null uid or location and any location whose p is -1. Fields are copied only when
     * ft differs from the stored time, so a repeat report with the same timestamp changes nothing
     * and returns false. True means the cached entry was updated.
     */
    public static boolean updateLocation(String uid, DeviceInfo location) {
        if (uid == null || location == null || location.p == -1) {
            return false;
        }
        LocationInfo locationInfo = locationCache.get(uid);
        if (locationInfo == null) {
            locationCache.put(uid, locationInfo = new LocationInfo());
        }
        if (location.ft != locationInfo.time) {
            locationInfo.latitude = location.lat;
            locationInfo.longitude = location.lnt;
            locationInfo.time = location.ft;
            locationInfo.site = location.site;
            locationInfo.type = location.p;
            locationInfo.online = location.online;
            locationInfo.city = location.city;
            locationInfo.alias = location.alias;
            locationInfo.rsite = location.rsite;
            locationInfo.addr = location.addr;
            locationInfo.areaid = location.areaid;
            return true;
        }

        return false;
    }
}
