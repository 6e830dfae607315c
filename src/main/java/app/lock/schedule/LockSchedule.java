package app.lock.schedule;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.chat.db.DatabaseHelper;
import app.data.LockConfig;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;

/**
 * The lock schedule of one device owner: whether scheduled locking is on (config.mode 1), every
 * day or custom days (config.cfgType 0 or 1), and one time row per day key (0 every day, 1 to 7
 * Monday to Sunday). Rows and mode live in the user's database (lock_duration, mode_enable);
 * config stays null until a config is known. The server form of a row is "day-HH:mm-HH:mm".
 */
public class LockSchedule {

    /** Scheduled locking on or off, and every day or custom days. */
    public static class Config {
        public int mode;
        public int cfgType;
    }

    /** One time row: day key, start and end, and the "HH:mm-HH:mm" text (timeRange). */
    public static class TimeRange implements Serializable {
        public String uid;
        public int day;
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
        public String timeRange;
    }

    public final String uid;
    public final Context context;
    public Config config;

    public LockSchedule(String uid, Context context) {
        this.uid = uid;
        this.context = context;
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("mode_enable", new String[]{"lock_mode_enable", "cfg_type"}, "uid=?",
                new String[]{uid}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                config = new Config();
                config.mode = cursor.getInt(0);
                config.cfgType = cursor.getInt(1);
            }
        } finally {
            cursor.close();
        }
    }

    /** Takes the server's config (null when there is none): its mode, day choice and rows. */
    public void applyConfig(LockConfig lockConfig) {
        config = new Config();
        if (lockConfig == null) {
            return;
        }
        config.mode = 1;
        config.cfgType = lockConfig.cfgType;
        if (lockConfig.periods != null) {
            for (String period : lockConfig.periods) {
                String[] parts = period.split("-");
                String[] start = parts[1].split(":");
                String[] end = parts[2].split(":");
                TimeRange range = new TimeRange();
                range.uid = uid;
                range.day = Integer.parseInt(parts[0]);
                range.startHour = Integer.parseInt(start[0]);
                range.startMinute = Integer.parseInt(start[1]);
                range.endHour = Integer.parseInt(end[0]);
                range.endMinute = Integer.parseInt(end[1]);
                range.timeRange = formatRange(range.startHour, range.startMinute, range.endHour, range.endMinute);
                ChatHelper.saveDurationItem(range);
            }
        }
    }

    /** The rows of the current day choice: key 0 for every day, keys 1 to 7 for custom days. */
    public List<TimeRange> getSchedules() {
        List<TimeRange> list = new ArrayList<>();
        int first = config.cfgType == 0 ? 0 : 1;
        int last = config.cfgType == 0 ? 0 : 7;
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        for (int key = first; key <= last; key++) {
            TimeRange range = new TimeRange();
            range.uid = uid;
            range.day = key;
            Cursor cursor = db.query("lock_duration", new String[]{"start_hour", "start_minute", "end_hour", "end_minute"},
                    "uid=? AND duration_key=?", new String[]{uid, String.valueOf(key)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    range.startHour = cursor.getInt(0);
                    range.startMinute = cursor.getInt(1);
                    range.endHour = cursor.getInt(2);
                    range.endMinute = cursor.getInt(3);
                } else {
                    // No row yet: the default lock time the server gave, else 09:00 to 18:00.
                    String[] start = AppUtils.getPrefString(context, "pref_app", "default_lock_start", "09:00").split(":");
                    String[] end = AppUtils.getPrefString(context, "pref_app", "default_lock_end", "18:00").split(":");
                    range.startHour = Integer.parseInt(start[0]);
                    range.startMinute = Integer.parseInt(start[1]);
                    range.endHour = Integer.parseInt(end[0]);
                    range.endMinute = Integer.parseInt(end[1]);
                }
            } finally {
                cursor.close();
            }
            range.timeRange = formatRange(range.startHour, range.startMinute, range.endHour, range.endMinute);
            list.add(range);
        }
        return list;
    }

    /** "HH:mm", e.g. (9, 5) gives "09:05". */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** "HH:mm-HH:mm", e.g. (9, 0, 18, 30) gives "09:00-18:30". */
    public static String formatRange(int startHour, int startMinute, int endHour, int endMinute) {
        return formatTime(startHour, startMinute) + "-" + formatTime(endHour, endMinute);
    }
}
