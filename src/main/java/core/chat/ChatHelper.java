package core.chat;

import android.database.sqlite.SQLiteDatabase;

import android.content.ContentValues;
import android.content.Context;

import java.text.DateFormatSymbols;

import com.brivanix.kuaibao.R;

import app.chat.db.DatabaseHelper;
import app.data.DeviceInfo;
import app.data.DeviceSummary;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.lock.schedule.LockSchedule;

/**
 * Helpers of the chat and user data (the current user's database); only the members that the app
 * calls.
 */
public class ChatHelper {

    /** The picked item whose "files" and "marks" the image preview shows (set by the image picker). */
    public static java.lang.ref.WeakReference<app.file.model.FileItem> previewRef;

    /** Great-circle distance in metres between two points given in degrees. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Removes a group that I am no longer in from the user's database. */
    public static void deleteGroup(String gid) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("groupx", "uid=?", new String[]{gid});
    }

    /** Keeps a group in the user's database (table groupx, as JSON). */
    public static void saveGroup(app.data.GroupInfo group) {
        ContentValues values = new ContentValues();
        values.put("uid", group.id);
        values.put("data", app.util.JsonUtil.toJson(group));
        DatabaseHelper.getInstance().getWritableDatabase().replace("groupx", null, values);
    }

    /** A new message of mine in the session sid, stamped now, with a unique id. */
    public static app.chat.model.Message2 createMessage(String mime, String sid) {
        app.chat.model.Message2 message = new app.chat.model.Message2(mime);
        message.time = System.currentTimeMillis();
        message.user = UserInfo.currentUid;
        message.sid = sid;
        message.status = 1;
        message.uid = app.util.sys.AppUtils.md5Hex(message.user + String.format("%x", message.time) + System.nanoTime());
        return message;
    }

    /** Sets a session's unread count, keeps it and tells the session list (801). */
    public static void setUnread(String sid, int unread) {
        for (app.chat.model.Session session : SessionManager.messageList) {
            if (session.uid.equals(sid) && session.unread != unread) {
                session.unread = unread;
                saveSession(session);
                app.event.EventBus.instance.dispatch(new app.event.BusEvent(801, session));
            }
        }
    }

    /** The file category FileSelectActivity hands to its FileSelectFragment. */
    public static java.lang.ref.WeakReference<app.file.model.FileItem> fileRef;

    /** Adds the files of a MediaStore table (optionally filtered) to list, newest first. */
    public static void scanFiles(Context context, android.net.Uri uri, java.util.List<app.file.model.FileItem> list,
                                 String selection, String[] args) {
        String[] projection = {android.provider.MediaStore.MediaColumns._ID, android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
                android.provider.MediaStore.MediaColumns.SIZE, android.provider.MediaStore.MediaColumns.DATA,
                android.provider.MediaStore.MediaColumns.MIME_TYPE, android.provider.MediaStore.MediaColumns.DATE_MODIFIED};
        try (android.database.Cursor c = context.getContentResolver().query(uri, projection, selection, args,
                android.provider.MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                app.file.model.FileItem item = new app.file.model.FileItem(c.getString(3));
                item.uid = c.getLong(0);
                item.name = c.getString(1);
                item.size = c.getLong(2);
                item.mime = c.getString(4);
                item.time = c.getLong(5) * 1000;
                item.uri = android.content.ContentUris.withAppendedId(uri, item.uid).toString();
                item.root = getRoot(item.path);
                item.type = 6;
                list.add(item);
            }
        }
    }

    /** The external volume's files whose row matches where (with args). */
    public static java.util.List<app.file.model.FileItem> query(Context context, String where, String[] args) {
        java.util.List<app.file.model.FileItem> list = new java.util.ArrayList<>();
        scanFiles(context, android.provider.MediaStore.Files.getContentUri("external"), list, where, args);
        return list;
    }

    /** The MediaStore column that tells where a file lies (relative path from API 29, else the path). */
    public static String getRootColumn() {
        return android.os.Build.VERSION.SDK_INT >= 29 ? android.provider.MediaStore.MediaColumns.RELATIVE_PATH
                : android.provider.MediaStore.MediaColumns.DATA;
    }

    /** The top folder of a relative path or file path, e.g. "DCIM/Camera/" gives "DCIM". */
    public static String getRoot(String path) {
        if (path == null)
            return "";
        String[] parts = path.replace(android.os.Environment.getExternalStorageDirectory().getPath() + "/", "").split("/");
        return parts.length > 0 ? parts[0] : "";
    }

    /** Keeps a chat session (its last message as JSON and its unread count) in table session. */
    public static void saveSession(app.chat.model.Session session) {
        ContentValues values = new ContentValues();
        values.put("uid", session.uid);
        values.put("name", session.name);
        values.put("message", session.message == null ? null : app.util.JsonUtil.toJson(session.message));
        values.put("created", session.created);
        values.put("updated", session.updated);
        values.put("type", session.type);
        values.put("unread", session.unread);
        DatabaseHelper.getInstance().getWritableDatabase().replace("session", null, values);
    }

    /** Removes the care link of carer uid for cid from table cared. */
    public static void deleteCare(String uid, String cid) {
        DatabaseHelper.getInstance().getWritableDatabase().delete("cared", "uid=? AND cid=?", new String[]{uid, cid});
    }

    /** Keeps a site in the user's database (table site, as JSON). */
    public static void saveSite(app.data.SiteInfo site) {
        ContentValues values = new ContentValues();
        values.put("uid", site.id);
        values.put("data", app.util.JsonUtil.toJson(site));
        DatabaseHelper.getInstance().getWritableDatabase().replace("site", null, values);
    }
    /** Keeps one lock time row per device owner and day key (lock_duration). */
    public static void saveDurationItem(LockSchedule.TimeRange range) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("lock_duration", "uid=? AND duration_key=?", new String[]{range.uid, String.valueOf(range.day)});
        ContentValues values = new ContentValues();
        values.put("uid", range.uid);
        values.put("duration_key", range.day);
        values.put("start_hour", range.startHour);
        values.put("start_minute", range.startMinute);
        values.put("end_hour", range.endHour);
        values.put("end_minute", range.endMinute);
        values.put("duration_value", range.timeRange);
        db.insert("lock_duration", null, values);
    }

    /** Forgets a device owner's lock time rows. */
    public static void clearLockConfig(String uid) {
        DatabaseHelper.getInstance().getWritableDatabase().delete("lock_duration", "uid=?", new String[]{uid});
    }

    /** Forgets a device owner's scheduled-lock mode. */
    public static void clearLockMode(String uid) {
        DatabaseHelper.getInstance().getWritableDatabase().delete("mode_enable", "uid=?", new String[]{uid});
    }

    /** The label of a lock day key: 0 every day, 1 to 7 Monday to Sunday by name. */
    public static String getKeyLabel(int key, Context context) {
        if (key == 0) {
            return context.getString(R.string.every_day);
        }
        return DateFormatSymbols.getInstance().getWeekdays()[key % 7 + 1];
    }

    /** A user is online when one of the user's devices is. */
    public static boolean isOnline(UserInfo user) {
        for (DeviceInfo device : user.devices) {
            if (device.online || SessionManager.isOnline(device.id)) {
                return true;
            }
        }
        return false;
    }

    /** The user's first online Android device (its id starts with "android"), or null. */
    public static DeviceSummary findAndroidDevice(UserInfo user) {
        for (DeviceInfo device : user.devices) {
            if (device.id != null && device.id.startsWith("android") && (device.online || SessionManager.isOnline(device.id))) {
                return device;
            }
        }
        return null;
    }

    public static boolean hasOnlineAndroidDevice(UserInfo user) {
        return findAndroidDevice(user) != null;
    }

    /** Local midnight of the first day of the date's month, in milliseconds. */
    public static long startOfMonthMillis(org.joda.time.LocalDate date) {
        return date.withDayOfMonth(1).toDateTimeAtStartOfDay().getMillis();
    }

    /** The last millisecond of the date's month (local time). */
    public static long endOfMonthMillis(org.joda.time.LocalDate date) {
        return date.withDayOfMonth(1).plusMonths(1).toDateTimeAtStartOfDay().getMillis() - 1;
    }

    /** Local midnight of the day, in milliseconds. */
    public static long startMillisOf(org.joda.time.LocalDate date) {
        return date.toDateTimeAtStartOfDay().getMillis();
    }

    /** Local midnight of the day in milliseconds; today's when date is null. */
    public static long toMillis(org.joda.time.LocalDate date) {
        return (date == null ? org.joda.time.LocalDate.now() : date).toDateTimeAtStartOfDay().getMillis();
    }

    /** The weekday's name (dayOfWeek as java.util.Calendar.DAY_OF_WEEK, 1 = Sunday) in the app's language. */
    public static String weekdayName(int dayOfWeek, Context context) {
        return new java.text.DateFormatSymbols(context.getResources().getConfiguration().getLocales().get(0)).getWeekdays()[dayOfWeek];
    }

    /** Keeps a profile in the user's database (table profile, as JSON) and in the user cache. */
    public static void saveUserInfo(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("data", new com.google.gson.Gson().toJson(user));
        DatabaseHelper.getInstance().getWritableDatabase().replace("profile", null, values);
        SessionManager.userCache.put(user.uid, user);
    }

    /** Keeps a cared person's memo (nickname, age, parent role) in the user's database (table memo). */
    public static void saveChildInfo(app.data.ChildInfo child) {
        ContentValues values = new ContentValues();
        values.put("uid", child.childId);
        values.put("type", child.type);
        values.put("nick", child.nick);
        values.put("age", child.age);
        DatabaseHelper.getInstance().getWritableDatabase().replace("memo", null, values);
    }

    /** The user's Android device (its id starts with "android"), else the first device, else null. */
    public static DeviceInfo getDevice(UserInfo user) {
        for (DeviceInfo device : user.devices) {
            if (device.id != null && device.id.startsWith("android")) {
                return device;
            }
        }
        return user.devices.isEmpty() ? null : user.devices.get(0);
    }

    /** Signs the user out on this phone: the saved cookie and the current user are forgotten. */
    public static void logout() {
        Context context = app.support.ActivityTracker.instance.appContext;
        context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().remove("cookie").apply();
        UserInfo.accessKey = "";
        UserInfo.currentUid = "";
    }

    /** True when the app shows English (the saved language, else the system's). */
    public static boolean isEnglishLanguage() {
        Context context = app.support.ActivityTracker.instance.appContext;
        String language = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getString("language", "");
        if (language.isEmpty()) {
            return !"zh".equals(java.util.Locale.getDefault().getLanguage());
        }
        return "English".equals(language);
    }

    /** Keeps the login answer (pref "pref_app"/"cookie"), makes its account the current user, and tells the bus (1: uid, cookie). */
    public static void saveCookie(app.data.LoginCookie cookie) {
        Context context = app.support.ActivityTracker.instance.appContext;
        context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString("cookie", new com.google.gson.Gson().toJson(cookie)).apply();
        UserInfo.currentUid = cookie.userId;
        UserInfo.accessKey = cookie.access_key;
        app.event.EventBus.instance.dispatch(new app.event.BusEvent(1, cookie.userId, cookie));
    }

    /** This install's id, sent as the password of a code login. */
    public static String getDeviceId() {
        return app.support.DeviceIdentifier.ensureUuid(app.support.ActivityTracker.instance.appContext);
    }

    /** The password of an email login (the emailed link, not a password, proves the account). */
    public static String getDefaultPassword() {
        return "email-link";
    }

    /** The locale of a saved language setting: "Chinese", "English", or "" for the system's. */
    public static java.util.Locale getAppLocale(String language) {
        if ("Chinese".equals(language)) {
            return java.util.Locale.SIMPLIFIED_CHINESE;
        }
        return "English".equals(language) ? java.util.Locale.ENGLISH : java.util.Locale.getDefault();
    }

    /** The address of the user agreement page in the app's language. */
    public static String getAgreementUrl() {
        return isEnglishLanguage() ? "https://www.app-host.example/user_agreement_en.html" : "https://www.app-host.example/user_agreement.html";
    }

    /** The address of the privacy policy page in the app's language. */
    public static String getPrivacyUrl() {
        return isEnglishLanguage() ? "https://www.app-site.example/privacy_policy_en.html" : "https://www.app-site.example/privacy_policy.html";
    }
}
