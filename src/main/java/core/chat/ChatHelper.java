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
}
