package app.im;

import android.database.Cursor;

import app.chat.db.DatabaseHelper;
import app.chat.model.Message2;
import app.chat.model.Session;
import app.data.CareInfo;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.im.session.SessionManager;
import app.ui.base.DisposableHolder;
import app.util.JsonUtil;
import core.chat.ChatHelper;
import d.c.a.http.ApiClient;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The UI side's data of the logged-in user: chat sessions from the database, groups, the care
 * lists (carers of me in csSession, people I care for in tabSession) and profiles.
 * loadedFlags: 1 groups, 2 care, 4 cared, 8 own profile, 0x10 sites, 0x20 children.
 */
public class ImDataManager {
    public String loadedUid;
    public int loadedFlags;
    public final DisposableHolder disposables = new DisposableHolder(8);

    /** Loads the sessions kept in the user's database into SessionManager.messageList. */
    public void initData() {
        if (UserInfo.currentUid.equals(loadedUid) && !SessionManager.messageList.isEmpty())
            return;
        SessionManager.messageList.clear();
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().query("session",
                null, null, null, null, null, "updated DESC");
        try {
            while (cursor.moveToNext()) {
                Session session = new Session(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
                session.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                if (message != null) {
                    session.message = JsonUtil.fromJson(message, Message2.class);
                    session.message.updateKind();
                }
                session.created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
                session.updated = cursor.getLong(cursor.getColumnIndexOrThrow("updated"));
                session.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                session.unread = cursor.getInt(cursor.getColumnIndexOrThrow("unread"));
                SessionManager.messageList.add(session);
            }
        } finally {
            cursor.close();
        }
        EventBus.instance.dispatch(new BusEvent(802));
    }

    /** Loads a user's profile into the user cache (slot 1); the own profile sets flag 8. */
    public void queueGroupLoad(final String uid) {
        if (uid == null || uid.isEmpty())
            return;
        DisposableObserver<UserInfo> observer = new DisposableObserver<UserInfo>() {
            @Override
            public void onNext(UserInfo user) {
                if (user.uid == null)
                    user.uid = uid;
                user.loaded = true;
                ChatHelper.saveUserInfo(user);
                if (uid.equals(UserInfo.currentUid))
                    loadedFlags |= 8;
                EventBus.instance.dispatch(new BusEvent(302, user));
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        ApiClient.api.getProfile(uid, 0).subscribeOn(Schedulers.io()).subscribe(observer);
        if (uid.equals(UserInfo.currentUid))
            disposables.set(1, observer);
    }

    /** A group joined or created: members not known yet get their profiles loaded. */
    public void onGroupAdded(GroupInfo group) {
        for (GroupMember member : group.members) {
            if (!SessionManager.userCache.containsKey(member.uid))
                queueGroupLoad(member.uid);
        }
    }

    /** The people who care for me (slot 2): into csSession, then event 420. */
    public void loadCareList() {
        DisposableObserver<List<CareInfo>> observer = new DisposableObserver<List<CareInfo>>() {
            @Override
            public void onNext(List<CareInfo> list) {
                for (CareInfo care : list) {
                    if (UserInfo.currentUid.equals(care.user_id) && !SessionManager.pendingUids.contains(care.care_id)) {
                        SessionManager.pendingUids.add(care.care_id);
                        SessionManager.csSession.members.add(new GroupMember(care.care_id, 9));
                    }
                }
                loadedFlags |= 2;
                EventBus.instance.dispatch(new BusEvent(420));
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        ApiClient.api.getCare(0).subscribeOn(Schedulers.io()).subscribe(observer);
        disposables.set(2, observer);
    }

    /** The people I care for (slot 3): into tabSession, then event 430. */
    public void loadCaredList() {
        DisposableObserver<List<CareInfo>> observer = new DisposableObserver<List<CareInfo>>() {
            @Override
            public void onNext(List<CareInfo> list) {
                for (CareInfo care : list) {
                    if (UserInfo.currentUid.equals(care.care_id) && !SessionManager.sessionUids.contains(care.user_id)) {
                        SessionManager.sessionUids.add(care.user_id);
                        SessionManager.tabSession.members.add(new GroupMember(care.user_id, 9));
                    }
                }
                loadedFlags |= 4;
                EventBus.instance.dispatch(new BusEvent(430));
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        ApiClient.api.getCare(0).subscribeOn(Schedulers.io()).subscribe(observer);
        disposables.set(3, observer);
    }

    /** Drops a member from a group (and from my family list), then event 411. */
    public void removeMember(GroupInfo group, GroupMember member) {
        group.removeMember(member.uid);
        SessionManager.mySession.removeMember(member.uid);
        EventBus.instance.dispatch(new BusEvent(411, group, member));
    }

    /** Someone now cares for me: add the carer to csSession, then event 421. */
    public void addCareContact(CareInfo care) {
        if (!SessionManager.pendingUids.contains(care.care_id)) {
            SessionManager.pendingUids.add(care.care_id);
            SessionManager.csSession.members.add(new GroupMember(care.care_id, 9));
            EventBus.instance.dispatch(new BusEvent(421, care.care_id, SessionManager.csSession.id));
        }
    }

    /** I now care for someone: add them to tabSession, then event 431. */
    public void addContact(CareInfo care) {
        if (!SessionManager.sessionUids.contains(care.user_id)) {
            SessionManager.sessionUids.add(care.user_id);
            SessionManager.tabSession.members.add(new GroupMember(care.user_id, 9));
            EventBus.instance.dispatch(new BusEvent(431, care.user_id));
        }
    }
}
