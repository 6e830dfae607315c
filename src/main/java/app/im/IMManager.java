package app.im;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivanix.kuaibao.R;

import app.ui.base.DisposableHolder;
import app.data.AppUsage;
import app.data.CalendarEvent;
import app.data.CareInfo;
import app.data.ChildInfo;
import app.data.ClientInfo;
import app.data.CourseInfo;
import app.data.DataResponse;
import app.data.DeviceSummary;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.GroupsResponse;
import app.data.LocationInfo;
import app.data.LoginCookie;
import app.data.Moment;
import app.data.ReminderInfo;
import app.data.SiteInfo;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.event.EventListener;
import d.c.a.http.ApiClient;
import app.chat.db.DatabaseHelper;
import app.chat.db.MessageDao;
import app.messaging.ServiceSession;
import app.chat.model.Event;
import app.chat.model.JsonPacket;
import app.chat.model.Message2;
import app.chat.model.Session;
import app.im.session.SessionManager;
import app.permission.PermitManager;
import app.util.sys.AppUtils;
import app.permission.webrtc.AddIceCandidateTask;
import app.permission.webrtc.PeerConnectionClient;
import app.permission.webrtc.RemoveIceCandidatesTask;
import app.permission.webrtc.RtcSession;
import app.site.SiteMatcher;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.dialog.NoticeDialog;
import app.util.JsonUtil;
import util.text.IntentUtils;
import core.chat.ChatHelper;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class IMManager implements Handler.Callback {

    public static final IMManager instance = new IMManager();

    public static void notifyDefaultSite(IMManager manager, SiteInfo site) {
        LocationInfo location = SessionManager.locationCache.get(UserInfo.currentUid);
        if (SiteMatcher.matches(site, location))
            EventBus.instance.dispatch(new BusEvent(11, UserInfo.currentUid, site));
    }

    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public final ServiceSession sender = new ServiceSession(handler);
    public final ImDataManager sessionStore = new ImDataManager();

    public IMManager() {
        new EventListener(false) {

            @Override
            public void onEvent(BusEvent e) {
                FileLogger.debug("IMManager", IntentUtils.startBuilder("onEvent what=").append(e.what).toString());
                switch (e.what) {
                    case 1:
                        onLoginSuccess((LoginCookie) e.arg2);
                        break;
                    case 2:
                        ChatHelper.logout();
                        postMessage(MSG_LOGOUT, null, null);
                        break;
                    case 4:
                        postMessage(MSG_UPDATE_SETTING, UserInfo.currentUid, (String) e.arg1);
                        break;
                    case 6:
                        updateGroupNames();
                        break;
                    case 12: {
                        long when = (Long) e.arg1;
                        long time = (Long) e.arg2;
                        Message msg = Message.obtain(IMManager.this.handler, 9);
                        Bundle bundle = msg.getData();
                        bundle.putLong("when", when);
                        bundle.putLong("time", time);
                        IMManager.this.sender.sendMessage(msg);
                        break;
                    }
                    case 320:
                        IMManager.this.sessionStore.queueGroupLoad((String) e.arg1);
                        break;
                    case 402: {
                        Object arg = e.arg1;
                        if (arg instanceof GroupInfo) {
                            GroupInfo group = (GroupInfo) arg;
                            ImDataManager store = IMManager.this.sessionStore;
                            List<GroupInfo> groups = SessionManager.sessionList;
                            if (!groups.contains(group)) {
                                groups.add(group);
                                ChatHelper.saveGroup(group);
                                store.onGroupAdded(group);
                            }
                            getGroupSession(group.id);
                        }
                        break;
                    }
                    case 410: {
                        GroupInfo group = (GroupInfo) e.arg1;
                        GroupMember member = (GroupMember) e.arg2;
                        Session session = getGroupSession(group.id);
                        ChatHelper.saveSession(session);
                        EventBus.instance.dispatch(new BusEvent(803, session, member.uid));
                        break;
                    }
                    case 411: {
                        GroupInfo group = (GroupInfo) e.arg1;
                        GroupMember member = (GroupMember) e.arg2;
                        Session session = getGroupSession(group.id);
                        ChatHelper.saveSession(session);
                        EventBus.instance.dispatch(new BusEvent(804, session, member.uid));
                        break;
                    }
                    case 420:
                        postMessage(MSG_SESSION_REFRESH, null, JsonUtil.toJson(SessionManager.pendingUids));
                        break;
                    case 423:
                        IMManager.this.sessionStore.loadCareList();
                        IMManager.this.sessionStore.loadCaredList();
                        break;
                    case 430:
                        postMessage(MSG_ONLINE_UPDATE, null, JsonUtil.toJson(SessionManager.sessionUids));
                        break;
                    case 502:
                        postMessage(MSG_BREAK_DOWN, null, null);
                        break;
                    case 2000: {
                        String sid = (String) e.arg2;
                        Message2 m = (Message2) e.arg1;
                        // file messages are stored without their local transfer details
                        if (m.isFile()) {
                            Message2 m2 = new Message2();
                            m2.uid = m.uid;
                            m2.user = m.user;
                            m2.sid = m.sid;
                            m2.mime = m.mime;
                            m2.time = m.time;
                            m2.extra.putAll(m.extra);
                            m2.tag = m.tag;
                            m2.kind = m.kind;
                            m2.status = m.status;
                            m2.flag = m.flag;
                            m2.extra.remove("path");
                            m2.extra.remove("memo");
                            m2.extra.remove("mobile");
                            m2.extra.remove("progress");
                            m2.extra.remove("type");
                            m2.extra.remove("THUMB");
                            m2.extra.remove("album_id");
                            m2.extra.remove("ftask");
                            m2.extra.remove("atask");
                            m = m2;
                        }
                        MessageDao.addItem(m);
                        Session session = findSession(sid);
                        if (session != null) {
                            session.message = m;
                            session.updated = m.time;
                            EventBus.instance.dispatch(new BusEvent(801, session));
                        }

                        if (sid.length() > 1) {
                            sid = sid.substring(1);
                            if (e.where == 0)
                                postMessage(10, sid, JsonUtil.toJson(m));
                            else
                                postMessage(11, sid, JsonUtil.toJson(m));
                        }
                        break;
                    }
                    case 2005:
                        postMessage(12, (String) e.arg1, JsonUtil.toJson(e.arg2));
                        break;
                    case 2006:
                        postMessage(13, (String) e.arg1, (String) e.arg2);
                        break;
                    case 2010: {
                        Object arg = e.arg1;
                        if (arg instanceof GroupInfo) {
                            GroupInfo groupInfo = (GroupInfo) arg;
                            ImDataManager store = IMManager.this.sessionStore;
                            List<GroupInfo> groups = SessionManager.sessionList;
                            if (!groups.contains(groupInfo)) {
                                groups.add(groupInfo);
                                ChatHelper.saveGroup(groupInfo);
                                store.onGroupAdded(groupInfo);
                            }
                            getGroupSession(groupInfo.id);
                            for (int i = 0; i < groupInfo.members.size(); i++) {
                                GroupMember member = groupInfo.members.get(i);
                                if (member.uid.equals(UserInfo.currentUid)) {
                                    member.name = SessionManager.getDisplayNameById(UserInfo.currentUid);
                                    postMessage(21, groupInfo.id, JsonUtil.toJson(member));
                                    break;
                                }
                            }
                            EventBus.instance.dispatch(new BusEvent(405, e.arg1));
                        }
                        break;
                    }
                    case 2011: {
                        GroupInfo group = (GroupInfo) e.arg1;
                        List<GroupInfo> groups = SessionManager.sessionList;
                        int index = groups.indexOf(group);
                        if (index != -1) {
                            groups.remove(index);
                            EventBus.instance.dispatch(new BusEvent(403, index, group));
                        }
                        ChatHelper.deleteGroup(group.id);
                        Session groupSession = findSession(Session.groupKey(group.id));
                        if (groupSession != null)
                            deleteSession(groupSession);
                        break;
                    }
                    case 2012: {
                        GroupInfo group = (GroupInfo) e.arg1;
                        GroupMember member = (GroupMember) e.arg2;
                        IMManager.this.sessionStore.removeMember(group, member);
                        postMessage(MSG_GROUP_LEFT, group.id, member.uid);
                        ChatHelper.saveGroup(group);
                        break;
                    }
                    case 2015: {
                        GroupInfo group = (GroupInfo) e.arg1;
                        GroupMember member = (GroupMember) e.arg2;
                        ChatHelper.saveGroup(group);
                        EventBus.instance.dispatch(new BusEvent(408, e.arg1, e.arg2));
                        postMessage(20, group.id, JsonUtil.toJson(member));
                        break;
                    }
                    case 2016: {
                        GroupInfo group = (GroupInfo) e.arg1;
                        ChatHelper.saveGroup(group);
                        updateGroup(group);
                        postMessage(MSG_GROUP_NAME_UPDATE, group.id, group.name);
                        break;
                    }
                    case 2020: {
                        CareInfo careInfo = (CareInfo) e.arg1;
                        careInfo.name = SessionManager.getDisplayNameById(UserInfo.currentUid);
                        if (careInfo.user_id.equals(UserInfo.currentUid)) {
                            IMManager.this.sessionStore.addCareContact(careInfo);
                            postMessage(MSG_CARE_CHANGED, careInfo.care_id, JsonUtil.toJson(careInfo));
                        } else {
                            IMManager.this.sessionStore.addContact(careInfo);
                            postMessage(MSG_CARE_CHANGED, careInfo.user_id, JsonUtil.toJson(careInfo));
                        }
                        if (SessionManager.findSession(careInfo.group_id) == null) {
                            GroupMember member = new GroupMember(UserInfo.currentUid, 9);
                            member.name = careInfo.name;
                            postMessage(21, careInfo.group_id, JsonUtil.toJson(member));
                        }
                        break;
                    }
                    case 2021: {
                        String uid = (String) e.arg1;
                        if (SessionManager.pendingUids.remove(uid)) {
                            SessionManager.csSession.removeMember(uid);
                            ChatHelper.deleteCare(uid, UserInfo.currentUid);
                            EventBus.instance.dispatch(new BusEvent(422, uid));
                        }
                        postMessage(MSG_CARE_REMOVED, (String) e.arg1, UserInfo.currentUid);
                        break;
                    }
                    case 2023:
                        postMessage(60, (String) e.arg1, ((JsonPacket) e.arg2).toJson().toString());
                        break;
                    case 2040:
                        checkDefaultArea(null);
                        break;
                    case 2041: {
                        SiteInfo site = (SiteInfo) e.arg1;
                        List<SiteInfo> sites = SessionManager.contactList;
                        int index = sites.indexOf(site);
                        if (index != -1) {
                            sites.set(index, site);
                            ChatHelper.saveSite(site);
                            notifyDefaultSite(IMManager.this, site);
                        }
                        break;
                    }
                    case 2042: {
                        SiteInfo site = (SiteInfo) e.arg1;
                        SessionManager.contactList.add(0, site);
                        ChatHelper.saveSite(site);
                        notifyDefaultSite(IMManager.this, site);
                        break;
                    }
                    case 2043: {
                        SiteInfo site = (SiteInfo) e.arg1;
                        List<SiteInfo> sites = SessionManager.contactList;
                        sites.remove(site);
                        String uid = site.uid;
                        if (uid == null) {
                            uid = UserInfo.currentUid;
                        }
                        LocationInfo location = SessionManager.locationCache.get(uid);
                        if (location != null && location.areaid == site.id) {
                            location.areaid = 0L;
                            location.addr = -1;
                            location.alias = null;
                            location.rsite = null;
                            Iterator<SiteInfo> iterator = sites.iterator();
                            // stops at the first remaining site that matches the location
                            while (iterator.hasNext() && !SiteMatcher.matches(iterator.next(), location)) {
                            }
                            EventBus.instance.dispatch(new BusEvent(11, uid, location));
                        }
                        try {
                            DatabaseHelper.getInstance().getWritableDatabase()
                                    .delete("site", "uid=?", new String[]{String.valueOf(site.id)});
                        } catch (Exception e1) {
                            if (FileLogger.isEnabled())
                                FileLogger.debugWithThrowable("SiteDao", "deleteItem", e1);
                        }
                        break;
                    }
                    case 2060:
                        postMessage(MSG_RECV_ANNOUNCE, null, JsonUtil.toJson(e.arg1));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static void updateGroupNames() {
        Context context = ActivityTracker.instance.appContext;
        SessionManager.csSession.name = context.getString(R.string.group_cared);
        SessionManager.tabSession.name = context.getString(R.string.group_taken);
        SessionManager.mySession.name = context.getString(R.string.group_family);
        SessionManager.getUserInfo("10000").name = context.getString(R.string.cs_name);
    }

    public static void deleteSession(Session session) {
        SessionManager.messageList.remove(session);
        EventBus.instance.dispatch(new BusEvent(802));
        String uid = session.uid;
        try {
            DatabaseHelper.getInstance().getWritableDatabase().delete("session", "uid=?", new String[]{uid});
        } catch (Exception e3) {
            if (FileLogger.isEnabled())
                FileLogger.error("IMSessionDao", "deleteItem", e3);
        }
        String tableName = MessageDao.tableName(session.uid);
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
        MessageDao.createdTables.remove(tableName);
        EventBus.instance.dispatch(new BusEvent(602));
    }

    public static List<UserInfo> getGroupMembers(GroupInfo groupInfo) {
        ArrayList<UserInfo> arrayList = new ArrayList<>();

        for (GroupMember member : groupInfo.members) {
            arrayList.add(SessionManager.getUserInfo(member.uid));
        }
        return arrayList;
    }

    public static List<UserInfo> getSessionUsers(final Session session) {
        final ArrayList<UserInfo> shownUsers = new ArrayList<>();
        final String sid = session.uid;
        // user sessions start with 'u', group sessions with another prefix
        if (sid.charAt(0) == 'u') {
            shownUsers.add(SessionManager.getUserInfo(UserInfo.currentUid));
            shownUsers.add(SessionManager.getUserInfo(sid.substring(1)));
        } else {
            final String gid = sid.substring(1);
            GroupInfo group = SessionManager.findSession(gid);
            if (group != null) {
                for (final GroupMember user : group.members)
                    shownUsers.add(SessionManager.getUserInfo(user.uid));
            } else if (gid.equals("m")) {
                shownUsers.add(SessionManager.getUserInfo(UserInfo.currentUid));
            } else if (FileLogger.isEnabled()) {
                IntentUtils.appendAndLog(IntentUtils.startBuilder("getUserList sid="), session.uid, "IMManager");
                for (GroupInfo info2 : SessionManager.sessionList)
                    IntentUtils.appendAndLog(IntentUtils.startBuilder("getUserList gid="), info2.id, "IMManager");
            }
        }
        return shownUsers;
    }

    public static Session getGroupSession(String str) {
        return getOrCreateGroupSession(str, null);
    }

    public static Session getOrCreateGroupSession(String str, Message2 m) {
        String uid = IntentUtils.concat("g", str);
        Session session = findSession(uid);
        if (session == null) {
            session = new Session(uid);
            GroupInfo family = SessionManager.findSession(str);
            if (family != null)
                session.name = family.name;
            session.updated = session.created = System.currentTimeMillis();
            if (m != null)
                session.updated = m.time;
            session.type = 1;
            session.message = m;
            SessionManager.messageList.add(0, session);
            ChatHelper.saveSession(session);
            EventBus.instance.dispatch(new BusEvent(800, session));

            Message2 m2 = new Message2("chat/join");
            m2.time = System.currentTimeMillis();
            m2.user = UserInfo.currentUid;
            m2.extra.put("text", session.name);
            m2.uid = AppUtils.md5Hex(m2.user + String.format("%x", m2.time));
            MessageDao.addItem(m2);
        } else if (m != null) {
            session.message = m;
            EventBus.instance.dispatch(new BusEvent(801, session));
        }
        return session;
    }

    public static Session findSession(String str) {
        for (Session session : SessionManager.messageList) {
            if (session.uid.equals(str))
                return session;
        }
        return null;
    }

    public static Session getOrCreateUserSession(String uid, Message2 m) {
        String sid = "u";
        sid = IntentUtils.concat(sid, uid);
        Session session = findSession(sid);
        if (session == null) {
            session = new Session(sid);
            session.name = SessionManager.getDisplayNameById(uid);
            session.type = 0;
            session.updated = session.created = System.currentTimeMillis();
            session.message = m;
            SessionManager.messageList.add(0, session);
            ChatHelper.saveSession(session);
            EventBus.instance.dispatch(new BusEvent(800, session));
        } else {
            String name = SessionManager.getDisplayNameById(uid);
            boolean changed = false;
            if (session.name == null || !session.name.equals(name)) {
                session.name = name;
                changed = true;
            }
            if (m != null) {
                session.message = m;
                changed = true;
            }
            if (changed) {
                EventBus.instance.dispatch(new BusEvent(801, session));
            }
        }
        return session;
    }

    private final static int MSG_BREAK_DOWN = 8;
    private final static int MSG_GROUP_LEFT = 23;
    private final static int MSG_GROUP_NAME_UPDATE = 24;
    private final static int MSG_CARE_CHANGED = 30;
    private final static int MSG_CARE_REMOVED = 31;
    private final static int MSG_ONLINE_UPDATE = 70;
    private final static int MSG_SESSION_REFRESH = 71;
    private final static int MSG_RECV_ANNOUNCE = 90;
    private final static int MSG_LOGOUT = 2;
    private final static int MSG_UPDATE_SETTING = 4;

    @Override
    public boolean handleMessage(Message msg) {
        try {
            Bundle bundle = msg.peekData();
            String from = null;
            String data = null;
            if (bundle != null) {
                from = bundle.getString("from");
                data = bundle.getString("data");
            }
            executeEvent(msg.what, from, data);
        } catch (Throwable t) {
            FileLogger.debugWithThrowable("IMManger", "handleMessage", t);
        }
        return true;
    }

    public final void executeEvent(int what, String whom, String data) {
        ActivityTracker instance = ActivityTracker.instance;
        IntentUtils.appendAndLog(new StringBuilder().append("execute what=").append(what).append("; whom=").append(whom)
                .append("; data="), data, "IMManager");

        switch (what) {
            case 2:
                EventBus.instance.dispatch(new BusEvent(2, Boolean.TRUE));
                break;

            case 3: {
                // the service's answer to a login that has been signed out since brings nothing back
                if (UserInfo.currentUid.isEmpty())
                    break;
                UserInfo.currentUid = whom;
                if (data != null) {
                    AppUtils.putString(instance.appContext, "pref_app", "cookie", data);
                }
                ImDataManager store = this.sessionStore;
                // a different user logged in: everything has to be loaded again
                if (!UserInfo.currentUid.equals(store.loadedUid)) {
                    store.loadedFlags = 0;
                    store.loadedUid = UserInfo.currentUid;
                    SessionManager.userCache.clear();
                }
                if ((store.loadedFlags & 1) == 0) {
                    DisposableHolder disposables = store.disposables;
                    Observable<GroupsResponse> call = ApiClient.api.getGroups().subscribeOn(Schedulers.io());
                    GroupListObserver observer = new GroupListObserver(store);
                    call.subscribe(observer);
                    disposables.set(0, observer);
                }
                if ((store.loadedFlags & 2) == 0) {
                    store.loadCareList();
                }
                if ((store.loadedFlags & 4) == 0) {
                    store.loadCaredList();
                }
                if ((store.loadedFlags & 8) == 0) {
                    store.queueGroupLoad(UserInfo.currentUid);
                }
                if ((store.loadedFlags & 0x10) == 0 && store.disposables.isFree(4)) {
                    DisposableHolder disposables = store.disposables;
                    Observable<DataResponse<SiteInfo>> call = ApiClient.api.getAreaUser(UserInfo.currentUid)
                            .subscribeOn(Schedulers.io());
                    SiteListObserver observer = new SiteListObserver(store);
                    call.subscribe(observer);
                    disposables.set(4, observer);
                }
                if ((store.loadedFlags & 0x20) == 0) {
                    DisposableHolder disposables = store.disposables;
                    Observable<List<ChildInfo>> call = ApiClient.api.getDossier(0).subscribeOn(Schedulers.io());
                    ChildListObserver observer = new ChildListObserver(store, 0);
                    call.subscribe(observer);
                    disposables.set(5, observer);
                }
                break;
            }

            case 8: {
                LocationInfo locationInfo = JsonUtil.fromJson(data, LocationInfo.class);
                locationInfo.cacheTime = System.currentTimeMillis();
                SessionManager.locationCache.put(whom, locationInfo);
                if (UserInfo.currentUid.equals(whom)) {
                    checkDefaultArea(locationInfo);
                } else
                    EventBus.instance.dispatch(new BusEvent(10, whom, locationInfo));
                break;
            }
            case 10: {
                Message2 m = JsonUtil.fromJson(data, Message2.class);
                m.updateKind();
                Session session = getOrCreateUserSession(whom, m);
                session.unread++;
                m.sid = session.uid;
                MessageDao.addItem(m);
                ChatHelper.saveSession(session);
                EventBus.instance.dispatch(new BusEvent(600, session.uid, m));
                break;
            }
            case 11: {
                Message2 m = JsonUtil.fromJson(data, Message2.class);
                m.updateKind();
                Session session = getOrCreateGroupSession(whom, m);
                session.unread++;
                m.sid = session.uid;
                MessageDao.addItem(m);
                ChatHelper.saveSession(session);
                EventBus.instance.dispatch(new BusEvent(600, session.uid, m));
                break;
            }
            case 12:
                EventBus.instance.dispatch(new BusEvent(620, whom, JsonUtil.fromJson(data, Moment.class)));
                break;
            case 13:
                EventBus.instance.dispatch(new BusEvent(622, whom, data));
                break;
            case 14:
                EventBus.instance.dispatch(new BusEvent(604, whom, Integer.valueOf(Integer.parseInt(data))));
                break;
            case 15: {
                String country = AppUtils.getPrefString(instance.appContext, "pref_app", "country", null);
                if (!TextUtils.isEmpty(data) && !data.equals(country)) {
                    AppUtils.putString(instance.appContext, "pref_app", "country", data);
                    EventBus.instance.dispatch(new BusEvent(14, whom, data));
                }
                break;
            }
            case 20: {
                GroupMember member = JsonUtil.fromJson(data, GroupMember.class);
                GroupInfo group = SessionManager.findSession(whom);
                if (group != null) {
                    int index = group.members.indexOf(member);
                    if (index != -1) {
                        group.members.set(index, member);
                        EventBus.instance.dispatch(new BusEvent(408, group, member));
                    }
                }
                break;
            }
            case 21: {
                GroupMember member = JsonUtil.fromJson(data, GroupMember.class);
                GroupInfo group = SessionManager.findSession(whom);
                boolean added;
                if (group != null && !group.members.contains(member)) {
                    group.members.add(member);
                    EventBus.instance.dispatch(new BusEvent(410, group, member));
                    ChatHelper.saveGroup(group);
                    GroupInfo family = SessionManager.mySession;
                    if (!family.members.contains(member)) {
                        family.members.add(member);
                    }
                    added = true;
                } else {
                    added = false;
                }
                if (added) {
                    GroupInfo joined = SessionManager.findSession(whom);
                    String memberName = member.name == null ? SessionManager.getDisplayNameById(member.uid)
                            : member.name;
                    showDialog(instance.appContext.getString(R.string.tips_group_join, memberName,
                            joined != null ? joined.name : whom));
                }
                break;
            }
            case 22: {
                GroupInfo group = SessionManager.findSession(whom);
                GroupMember member = JsonUtil.fromJson(data, GroupMember.class);
                if (group != null && group.members.contains(member)) {
                    String memberName = member.name == null || member.name.isEmpty()
                            ? SessionManager.getDisplayNameById(member.uid) : member.name;
                    this.sessionStore.removeMember(group, member);
                    Context context = instance.appContext;
                    showDialog(context.getString(R.string.tips_group_left, memberName,
                            context.getString(R.string.family_member)));
                }
                break;
            }
            case 23: {
                GroupInfo removed = null;
                List<GroupInfo> groups = SessionManager.sessionList;
                for (int i = 0; i < groups.size(); i++) {
                    GroupInfo group = groups.get(i);
                    if (group.id.equals(data)) {
                        groups.remove(i);
                        EventBus.instance.dispatch(new BusEvent(403, i, group));
                        removed = group;
                        break;
                    }
                }
                if (removed != null) {
                    Context context = instance.appContext;
                    showDialog(context.getString(R.string.tips_group_kick, context.getString(R.string.family_member)));
                }
                break;
            }
            case 24: {
                GroupInfo group = SessionManager.findSession(whom);
                if (group != null) {
                    group.name = data;
                    updateGroup(group);
                }
                break;
            }

            case 30: {
                CareInfo careInfo = JsonUtil.fromJson(data, CareInfo.class);
                if (careInfo != null) {
                    String careUserName = careInfo.name != null ? careInfo.name : SessionManager.getDisplayNameById(careInfo.user_id);
                    if (careInfo.care_id.equals(UserInfo.currentUid)) {
                        String tips = instance.appContext.getString(R.string.tips_cared_person, careUserName);

                        Activity activity = instance.currentActivity;
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new ShowDialogTask(this, activity, tips));
                        }
                        sessionStore.addContact(careInfo);
                    } else {
                        sessionStore.addCareContact(careInfo);
                    }
                }
                break;
            }

            case 31:
                if (SessionManager.sessionUids.remove(whom)) {
                    EventBus.instance.dispatch(new BusEvent(432, whom));
                    SessionManager.tabSession.removeMember(whom);
                    ChatHelper.deleteCare(UserInfo.currentUid, whom);
                }
                break;

            case 40: {
                CourseInfo courseInfo = JsonUtil.fromJson(data, CourseInfo.class);
                EventBus.instance.dispatch(new BusEvent(700, whom,
                        new Event(whom, courseInfo.time, 1, courseInfo)));
                break;
            }
            case 41: {
                ReminderInfo reminder = JsonUtil.fromJson(data, ReminderInfo.class);
                Moment moment = new Moment();
                moment.poster = whom;
                moment.since = reminder.time;
                moment.data.type = 20;
                moment.data.text = String.valueOf(reminder.level);
                EventBus.instance.dispatch(new BusEvent(620, whom, moment));
                break;
            }
            case 42: {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Moment moment = new Moment();
                    moment.poster = whom;
                    moment.since = System.currentTimeMillis();
                    moment.data.type = 2;
                    moment.data.text = jsonObject.getString("calTitle");
                    String cid = jsonObject.getString("uid");
                    String rid = jsonObject.getString("rid");

                    SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("rid", rid);
                    contentValues.put("uid", cid);
                    try {
                        sqLiteDatabase.insertWithOnConflict("course_report_unread", null, contentValues, 5);
                    } catch (SQLException e3) {
                        // Ignore
                    }
                    EventBus.instance.dispatch(new BusEvent(2004, whom, moment));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 50:
                EventBus.instance.dispatch(new BusEvent(901, JsonUtil.fromJson(data, CalendarEvent.class)));
                break;
            case 51:
                EventBus.instance.dispatch(new BusEvent(902, Long.valueOf(Long.parseLong(data))));
                break;

            case 60: {
                JsonPacket packet = new JsonPacket(data);
                if ("request".equals(packet.type)) {
                    this.handler.post(new ScreenCaptureTask(this, whom, packet));
                } else if ("agree".equals(packet.type)) {
                    EventBus.instance.dispatch(new BusEvent(2026, whom, packet.payload));
                } else if ("disagree".equals(packet.type)) {
                    EventBus.instance.dispatch(new BusEvent(2025));
                } else if ("offer".equals(packet.type)) {
                    EventBus.instance.dispatch(new BusEvent(2028, whom, packet.payload));
                } else if ("answer".equals(packet.type)) {
                    RtcSession session = RtcSession.getInstance();
                    JSONObject payload = packet.payload;
                    if (whom.equals(session.remoteId)) {
                        try {
                            SessionDescription sdp = new SessionDescription(
                                    SessionDescription.Type.fromCanonicalForm(payload.getString("type")),
                                    payload.getString("sdp")
                            );
                            PeerConnectionClient client = session.peerClient;
                            client.peerConnection.setRemoteDescription(client, sdp);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                } else if ("candidate".equals(packet.type)) {
                    RtcSession session = RtcSession.getInstance();
                    JSONObject payload = packet.payload;
                    if (whom.equals(session.remoteId)) {
                        try {
                            IceCandidate candidate = new IceCandidate(payload.getString("id"), payload.getInt("label"), payload.getString("candidate"));
                            PeerConnectionClient client = session.peerClient;
                            PeerConnectionClient.executor.execute(new AddIceCandidateTask(client, candidate));
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                    EventBus.instance.dispatch(new BusEvent(2029, whom, packet.payload));
                } else if ("remove-candidates".equals(packet.type)) {
                    RtcSession session = RtcSession.getInstance();
                    JSONObject payload = packet.payload;
                    if (whom.equals(session.remoteId)) {
                        try {
                            JSONArray candidatesJson = payload.getJSONArray("candidates");
                            if (candidatesJson != null) {
                                IceCandidate[] candidates = new IceCandidate[candidatesJson.length()];
                                for (int i = 0; i < candidatesJson.length(); ++i) {
                                    candidates[i] = PermitManager.iceCandidateFromJson(candidatesJson.getJSONObject(i));
                                }
                                PeerConnectionClient client = session.peerClient;
                                PeerConnectionClient.executor.execute(new RemoveIceCandidatesTask(client, candidates));
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                    EventBus.instance.dispatch(new BusEvent(2030, whom, packet.payload));
                } else if ("exit".equals(packet.type)) {
                    EventBus.instance.dispatch(new BusEvent(2024));
                } else if ("lock_answer".equals(packet.type)) {
                    JSONObject jsonObject = packet.payload;
                    try {
                        int action = jsonObject.getInt("controlType");
                        String deviceName = jsonObject.getString("deviceName");
                        String instId = jsonObject.getString("client_id");
                        if (!TextUtils.isEmpty(whom)) {
                            String suffix = "_" + deviceName + "@" + whom;
                            if (!TextUtils.isEmpty(instId))
                                suffix = "_" + instId;
                            if (action == 0) {
                                AppUtils.putBoolean(instance.appContext, "pref_app", "screen_lock" + suffix, true);
                            } else {
                                AppUtils.putLong(instance.appContext, "pref_app", "auto_unlock_time" + suffix, 0L);
                                AppUtils.putString(instance.appContext, "pref_app", "lock_pin_parent" + suffix, "");
                                AppUtils.putBoolean(instance.appContext, "pref_app", "screen_lock" + suffix, false);
                                AppUtils.putBoolean(instance.appContext, "pref_app", "screen_lock", false);
                            }
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    EventBus.instance.dispatch(new BusEvent(2031, whom, packet.payload));
                } else if ("lock".equals(packet.type)) {
                    this.handler.post(new LockCommandTask(this, whom, packet));
                } else if ("cancel".equals(packet.type)) {
                    EventBus.instance.dispatch(new BusEvent(2032));
                }
                break;
            }

            case 80:
                EventBus.instance.dispatch(new BusEvent(201, whom, JsonUtil.fromJson(data, DeviceSummary.class)));
                break;

            case 81: {
                ClientInfo clientInfo = JsonUtil.fromJson(data, ClientInfo.class);
                SessionManager.onlineCache.put(clientInfo.clientId, clientInfo);
                EventBus.instance.dispatch(new BusEvent(202, whom, clientInfo));
                break;
            }

            case 100:
                EventBus.instance.dispatch(new BusEvent(2051, whom, JsonUtil.fromJson(data, AppUsage.class)));
                break;

            default:
                break;
        }
    }

    public final void postMessage(int type, String from, String data) {
        Message msg = Message.obtain(handler, type);
        Bundle bundle = msg.getData();
        bundle.putString("from", from);
        bundle.putString("data", data);
        sender.sendMessage(msg);
    }

    public static void onLoginSuccess(LoginCookie cookie) {
        IMManager manager = instance;
        manager.sessionStore.initData();
        manager.postMessage(1, UserInfo.currentUid, JsonUtil.toJson(cookie));
        if (TextUtils.isEmpty(SessionManager.mySession.name))
            updateGroupNames();
    }

    public final void checkDefaultArea(LocationInfo otherLocation) {
        LocationInfo location;
        boolean bFakedLocation = true;
        location = otherLocation;
        if (otherLocation == null) {
            bFakedLocation = false;
            location = SessionManager.locationCache.get(UserInfo.currentUid);
        }
        if (location == null)
            return;

        for (final SiteInfo site : SessionManager.contactList) {
            if (SiteMatcher.matches(site, location)) {
                if (bFakedLocation)
                    EventBus.instance.dispatch(new BusEvent(10, UserInfo.currentUid, location));
                else
                    EventBus.instance.dispatch(new BusEvent(11, UserInfo.currentUid, location));
                return;
            }
        }
        if (bFakedLocation)
            EventBus.instance.dispatch(new BusEvent(10, UserInfo.currentUid, location));
    }

    public final void updateGroup(GroupInfo groupInfo) {
        int index = SessionManager.sessionList.indexOf(groupInfo);
        if (index != -1) {
            SessionManager.sessionList.set(index, groupInfo);
        }

        Session groupSession = findSession(Session.groupKey(groupInfo.id));
        if (groupSession != null) {
            groupSession.name = groupInfo.name;
            ChatHelper.saveSession(groupSession);
        }
        EventBus.instance.dispatch(new BusEvent(409, groupInfo));
    }

    public final void showDialog(final String message) {
        Activity activity = ActivityTracker.instance.currentActivity;
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog dialog = new NoticeDialog(activity);
                    dialog.layoutRes = R.layout.dialog_note;
                    dialog.contentText = message;
                    dialog.cancelable = false;
                    dialog.show();
                }
            });
        }
    }


}
