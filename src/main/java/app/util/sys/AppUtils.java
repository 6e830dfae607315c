/*
 * Static helpers shared across the app: preference get/put wrappers that open a private
 * SharedPreferences file by name on each call, file read, write and copy helpers, device and
 * system-property probes built on the getprop command, toasts and sharing, date, size and duration
 * formatters, an APK Signing Block reader, and a usage-stats lookup. Methods that need a context
 * but take none read ActivityTracker.instance.appContext, and showToast also relies on its
 * currentActivity and resumedCount, so ActivityTracker must be set up before those are called.
 * findApkSigningBlock and parseSigningBlockEntries form one pipeline: the first locates the block
 * through the ZIP end record and returns it as a little-endian buffer, and the second splits that
 * buffer into an ID-to-value map. Several date formatters share getStartOfToday as their today
 * boundary, and getLastForegroundUsage keeps a reflected field in the static lastEventField across
 * calls.
 */
package app.util.sys;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brivanix.kuaibao.R;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.share.WeChatShareTask;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.util.ToastRunnable;
import app.util.support.AppException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every method is static, so the class is never instantiated; the only shared state is the two
 * public static fields.
 */
public class AppUtils {

    public static String cachedValue = null;

    /**
     * Each pref helper opens the preferences file named fileName on every call. The get variants
     * return the default when the key is absent and, as SharedPreferences does, throw
     * ClassCastException if the key holds a value of another type.
     */
    public static String getPrefString(Context context, String fileName, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // apply() updates the in-memory map at once, so a following get already sees the value,
        // and writes the file to disk in the background without reporting failures.
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putPrefInt(Context context, String fileName, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String fileName, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Sets bits rather than replacing the value. A missing key counts as 0, so with 5 (0b101)
     * stored and value 2 (0b010) the stored result becomes 7; bits that are already set are never
     * cleared here.
     */
    public static void orPrefInt(Context context, String fileName, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        int oldValue = prefs.getInt(key, 0);
        prefs.edit().putInt(key, value | oldValue).apply();
    }

    public static long getLong(Context context, String fileName, String key, long defLongValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defLongValue);
    }

    public static int getPrefInt(Context context, String fileName, String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static boolean getPrefBoolean(Context context, String fileName, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Produces lowercase hex, two characters per byte, so the output is twice the input length; an
     * empty array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder buff = new StringBuilder("");
        for (byte aByte : bytes) {
            int tmp = aByte;
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes ff rather than
            // ffffffff.
            String str = Integer.toHexString(tmp & 0xFF);
            if (str.length() == 1) {
                // int plus String concatenates, so a single digit such as 5 becomes 05.
                str = 0 + str;
            }
            buff.append(str);
        }
        return buff.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if the digest cannot be created; a null text throws before the try is
     * reached.
     */
    public static String md5Hex(String text) {
        byte[] bytes = text.getBytes();
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes, 0, bytes.length);
            byte[] hash = digest.digest();
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            char[] chars = new char[hash.length * 2];
            int pos = 0;
            for (byte value : hash) {
                // The shift keeps the sign of the byte, but the mask then drops it; for example
                // byte 0xA7 (-89) shifts to -6, which masks to 10 and gives 'a', then the low
                // nibble gives '7'.
                chars[pos++] = hexDigits[value >> 4 & 0xf];
                chars[pos++] = hexDigits[value & 0xf];
            }
            result = new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Copies in 4 KB chunks and returns true only when the whole file was written; any exception
     * is logged through FileLogger when that is enabled and yields false. The stream passed in is
     * closed in every case, so the caller must not write to it afterwards.
     */
    public static boolean copyFileToStream(File file, OutputStream os) {
        byte[] buff = new byte[4096];
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            int read;
            while (-1 != (read = is.read(buff))) {
                os.write(buff, 0, read);
            }
            // The finally block still runs after this return and closes both streams.
            return true;
        } catch (Exception e) {
            if (FileLogger.isEnabled()) {
                FileLogger.error("FileUtils", "writeToFile", e);
            }
        } finally {
            if(null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads a file in the app's private files directory as a string in the default charset;
     * returns null when the file does not exist or reading throws.
     */
    public static String readFile(Context context, String fileName) {
        File fileDir = context.getFilesDir();
        File file = new File(fileDir, fileName);
        try {
            if(file.exists()) {
                InputStream is = new FileInputStream(file);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer, 0, buffer.length);
                is.close();
                return new String(buffer);
            }
        } catch(Exception e) {
            if(FileLogger.isEnabled())
                FileLogger.error("FileUtils", "readFromFile", e);
        }
        return null;
    }

    /**
     * Writes to a sibling temporary file named with an added ".a" and then renames it onto the
     * target, so an exception during the write leaves the target untouched. Failures are logged
     * when FileLogger is enabled and otherwise ignored.
     */
    public static void writeFile(Context context, String fileName, String text) {
        File fileDir = context.getFilesDir();
        File file = new File(fileDir, fileName);
        byte[] bytes = text.getBytes();
        final int len = bytes.length;
        try {
            final File tmpFile = new File(file.getAbsolutePath() + ".a");
            // mkdirs followed by delete leaves every parent directory in place and removes the
            // temporary path itself, whether a stale file or an empty directory of that name,
            // before it is opened for writing.
            tmpFile.mkdirs();
            tmpFile.delete();
            final FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                fos.write(bytes, 0, len);
            } finally {
                fos.close();
            }
            tmpFile.renameTo(file);
        } catch (Exception e) {
            if (FileLogger.isEnabled()) {
                FileLogger.error("FileUtils", "writeToFile", e);
            }
        }
    }

    /**
     * Matches either substring anywhere in Build.MANUFACTURER, case-sensitively.
     */
    public static boolean isQihooDevice() {
        String m = Build.MANUFACTURER;
        return m.contains("QiKU") || m.contains("360");
    }

    public static boolean isOppoDevice() {
        String m = Build.MANUFACTURER;
        return m.contains("OPPO") || m.contains("oppo");
    }

    /**
     * Parses the text after the first underscore as a double, so "abc_9.1" gives 9.1; with no
     * underscore indexOf returns -1 and the whole string is parsed. Any failure, including a null
     * property, returns 4.0.
     */
    public static double getEmuiVersion() {
        try {
            String emuiVerSion = getSystemProperty("ro.build.version.emui");
            String version = emuiVerSion.substring(emuiVerSion
                    .indexOf("_") + 1);
            return Double.parseDouble(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4.0;
    }

    /**
     * Returns false for a null or empty property; the lowercased comparison makes the match
     * case-insensitive.
     */
    public static boolean isFlymeRom() {
        String flymeOSFlag = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(flymeOSFlag)) {
            return false;
        }
        if (flymeOSFlag.contains("flyme") || flymeOSFlag.toLowerCase().contains("flyme")) {
            return true;
        }
        return false;
    }

    /**
     * Runs the getprop shell command and returns the first line of its output, which is null when
     * the process prints nothing. Returns null when the command cannot be started or its output
     * cannot be read.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("RomUtils", "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("RomUtils", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    public static boolean isStatusBarColorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * From API 23 this uses the theme-aware overload with a null theme, and older releases fall
     * back to the one-argument form. colorId must name a color resource, or Resources throws
     * NotFoundException.
     */
    public static int getColor(int colorId) {
        Resources resources = getAppResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(colorId, null);
        } else {
            return resources.getColor(colorId);
        }
    }

    /**
     * Depends on ActivityTracker.instance and its appContext being set; many helpers below reach
     * resources and strings through this path.
     */
    public static Resources getAppResources() {
        return ActivityTracker.instance.appContext.getResources();
    }

    /**
     * Process names of the form "pkg:name" carry a suffix after the colon. When logging is
     * enabled, setup runs only for the main process or the process whose suffix is "core", logging
     * to the external files subdirectory Log; other processes make no setup call. When logging is
     * disabled, setup is called with nulls.
     */
    public static void initLogging(Context context, boolean enableLog) {
        if (enableLog) {
            String process = ActivityTracker.getProcessName();
            String suffix = null;
            final int p = process.indexOf(':');
            if (-1 != p) {
                suffix = process.substring(p + 1);
            }
            // For example, "pkg:core" yields the suffix "core" and is set up, while "pkg:push" is
            // skipped; a trailing colon gives an empty suffix, which is treated like the main
            // process.
            if (suffix == null || suffix.isEmpty() || suffix.equals("core"))
                FileLogger.setup(context.getExternalFilesDir("Log"), suffix);
        } else {
            FileLogger.setup(null, null);
        }
    }

    /**
     * Requires min < mid < max strictly, so equal values also throw; the first pair that fails
     * decides the message.
     */
    public static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
        if (minZoom >= midZoom) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        } else if (midZoom >= maxZoom) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }
    }

    public static Uri fileToUri(File file) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(ActivityTracker.instance.appContext, "com.brivanix.kuaibao.files", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * A null url gives a null media object rather than an exception; timeLine true selects scene
     * code 0 and false selects 1, and no thumbnail is ever passed from here.
     */
    public static void shareWeChat(String url, String title, String text, String dstDir, boolean timeLine) {
        WXWebpageObject obj = url != null ? new WXWebpageObject(url) : null;
        shareMedia(obj, title, text, null, dstDir, timeLine ? 0 : 1, "webpage");
    }

    /**
     * Checks on the calling thread whether the WeChat app is installed and shows a long toast if
     * it is not. Otherwise it hands every argument to a WeChatShareTask on a single-thread
     * executor created for this call, so the method returns before sharing completes.
     */
    public static void shareMedia(WXMediaMessage.IMediaObject mediaObject, String title, String text, Bitmap thumb, String path, int scene, String fileName) {
        Context context = ActivityTracker.instance.appContext;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            showToast(context.getResources().getString(R.string.share_no_wx), Toast.LENGTH_LONG);
            return;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new WeChatShareTask(mediaObject, title, text, fileName, scene, thumb, api, path, context));
        executor.shutdown();
    }

    /**
     * Resolves the string through the application context and then follows showToast's rules, so
     * it may show nothing.
     */
    public static void showLongToast(int resId) {
        ActivityTracker tracker = ActivityTracker.instance;
        String res = tracker.appContext.getString(resId);
        AppUtils.showToast(res, Toast.LENGTH_LONG);
    }

    public static void showToast(int resId) {
        ActivityTracker tracker = ActivityTracker.instance;
        String res = tracker.appContext.getString(resId);
        AppUtils.showToast(res, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a toast only while ActivityTracker has a current activity and at least one resumed
     * activity; otherwise the message is silently dropped. Off the main thread it posts a
     * ToastRunnable to the activity's UI thread instead of building the Toast directly.
     */
    public static void showToast(String msg, int duration) {
        ActivityTracker tracker = ActivityTracker.instance;
        Activity activity = tracker.currentActivity;
        if (null != activity && 0 < tracker.resumedCount)
            if (Looper.myLooper() == Looper.getMainLooper())
                Toast.makeText(activity, msg, duration).show();
            else activity.runOnUiThread(new ToastRunnable(activity, msg, duration));
    }

    /**
     * Inflates R.layout.custom_toast, whose root must be a TextView for the cast to succeed, and
     * shows it centered with the long duration; a non-zero resId takes precedence over msg. Unlike
     * showToast, it uses the application context and makes no thread or foreground check.
     */
    public static void showCustomToast(String msg, int resId) {
        ActivityTracker tracker = ActivityTracker.instance;
        Context context = tracker.appContext;
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.custom_toast, null);

        TextView txtMsg = (TextView) view;
        if (resId != 0) {
            txtMsg.setText(resId);
        } else {
            txtMsg.setText(msg);
        }
        toast.setView(view);
        toast.show();
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, the set that startActivity
     * can reach, so callers can avoid ActivityNotFoundException.
     */
    public static boolean canResolveIntent(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void setTitleAndSubtitle(TextView list, String title, String subtitle, int swSize, int size) {
        final SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append(title);
        ss.append("\n");
        // The span starts after the first newline, so it covers the second newline and the
        // subtitle. With title "Ab" and subtitle "cd" the text is "Ab", two newlines, then "cd";
        // start is 3 and end is 6, so the blank line takes the subtitle size.
        int start = ss.length();
        ss.append("\n");
        ss.append(subtitle);
        int end = ss.length();
        // swSize is in dip because the second argument is true; a non-zero size adds a second
        // span, in pixels, over the same range.
        ss.setSpan(new AbsoluteSizeSpan(swSize, true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (0 != size)
            ss.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        list.setText(ss);
    }

    /**
     * Builds a target path in the app's external Pictures directory with the name URLUtil guesses
     * from the URL; the directory is not created here.
     */
    public static String getPictureFilePath(Context context, String url) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final String name = URLUtil.guessFileName(url, null, null);
        return dir.getAbsolutePath() + "/" + name;
    }

    /**
     * Returns local midnight of the current day in the default time zone.
     */
    public static long getStartOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Reads ZONE_OFFSET only, so daylight saving is not included, and the division is done in
     * float: 19,800,000 ms gives 5.5.
     */
    public static float getTimeZoneOffsetHours() {
        Calendar cal = Calendar.getInstance();
        int offsetMillis = cal.get(Calendar.ZONE_OFFSET);
        return (float) offsetMillis / DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Steps back by setting DAY_OF_YEAR; the lenient default Calendar rolls values below 1 into
     * the previous year, so day 3 minus 5 gives -2, which resolves to late December of the year
     * before. The formatter uses the default locale.
     */
    public static String formatDaysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - days);
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        return sdf.format(date);
    }

    /**
     * Returns an empty string rather than null when the package is not installed or its label
     * cannot be loaded.
     */
    public static String getAppLabel(Context context, String pkg) {
        String result;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            result = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Divides by 1024 inside each else-if condition until the value drops below 1024, so the unit
     * matches the number of divisions made. For example, 1536 becomes 1.5 and formats as "1.5 KB",
     * while 1023 stays "1023 B". The #.## pattern keeps at most two decimals, rounds half-even and
     * drops trailing zeros.
     */
    public static String formatSize(long size) {
        String string = "# B";
        double filesize = size;
        if (filesize < 1024) {
            string = "# B";
        } else if ((filesize /= 1024) < 1024) {
            string = "#.## KB";
        } else if ((filesize /= 1024) < 1024) {
            string = "#.## MB";
        } else if ((filesize /= 1024) < 1024) {
            string = "#.## GB";
        } else if ((filesize /= 1024) < 1024) {
            string = "#.## TB";
        } else if ((filesize /= 1024) < 1024) {
            string = "#.## PB";
        } else {
            filesize /= 1024;
            string = "#.## PB";
        }
        DecimalFormat dFormat = new DecimalFormat(string);
        return dFormat.format(filesize);
    }

    public static String formatDate(long time) {
        String pattern = "yyyy-MM-dd";
        Date date = new Date(time);
        return formatDatePattern(pattern, date);
    }

    /**
     * Fresh formatters are built on each call, so no SimpleDateFormat state is shared between
     * callers; any formatting exception yields an empty string.
     */
    public static String formatDateTime(long time, boolean dateOnly) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat format = dateOnly ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) : dateTimeFormat;
        String result;
        try {
            result = format.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public static String formatDateMillis(String pattern, long time) {
        Date date = new Date(time);
        return formatDatePattern(pattern, date);
    }

    /**
     * All pattern-based formatting in this class goes through here with the default locale and
     * time zone; an invalid pattern throws IllegalArgumentException to the caller.
     */
    public static String formatDatePattern(String pattern, Date date) {
        Locale lc = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, lc);
        return sdf.format(date);
    }

    /**
     * Times before getStartOfToday() get month, day, time and weekday name, and later times get
     * only the locale's short time. The boundary is local midnight.
     */
    public static String formatTime(long time) {
        final Date date = new Date(time);
        final long todayStart = getStartOfToday();
        if (time < todayStart) {
            return formatDatePattern("MM-dd HH:mm EEE", date);
        }
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    public static String formatTimeOfDay(long time) {
        final Date date = new Date(time);
        return formatDatePattern("HH:mm", date);
    }

    /**
     * Counts whole minutes and drops the seconds: 2,700,000 ms gives "45min", and 7,500,000 ms is
     * 125 minutes, giving "2h5min". Locale.ROOT keeps the digits ASCII.
     */
    public static String formatDuration(long ms) {
        String r;
        long m = ms / 1000 / 60;
        if (m < 60) {
            r = m + "min";
        } else {
            r = String.format(Locale.ROOT, "%dh%dmin", m / 60, m % 60);
        }
        return r;
    }

    /**
     * Under one minute this returns a string resource. Otherwise it builds mm:ss, with an hour
     * part added from one hour up, each field zero-padded to two digits: 754,000 ms gives "12:34"
     * and 3,725,000 ms gives "01:02:05".
     */
    public static String formatElapsedTime(long ms) {
        if (ms < 60000L) {
            return ActivityTracker.instance.appContext.getString(R.string.less_than_one_minute);
        }
        String result = "";
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            if (hours < 10) {
                result = "0";
            }
            result = result + hours + ":";
        }
        long rest = totalSeconds - hours * 3600;
        long minutes = rest / 60;
        if (minutes < 10) {
            result += "0";
        }
        result += minutes + ":";
        long seconds = rest - minutes * 60;
        if (seconds < 10) {
            result += "0";
        }
        return result + seconds;
    }

    // Start index of the n-th match of regex in text
    public static int nthIndexOf(String text, int n, String regex) {
        // The loop stops at the n-th match or when matches run out. n must be between 1 and the
        // number of matches; otherwise the last find() has failed and start() throws
        // IllegalStateException. For example, text "a1b2" with regex "[0-9]" and n 2 returns 3.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find() && ++count != n) {
        }
        return matcher.start();
    }

    /**
     * Uses the same local-midnight boundary as formatTime: earlier times get "MM-dd", two
     * spaces and the short time, while later times get only the short time.
     */
    public static String formatDateAndTime(long time) {
        final Date date = new Date(time);
        final String timeStr = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        final long todayStart = getStartOfToday();
        if (time < todayStart) {
            return formatDatePattern("MM-dd", date) + "  " + timeStr;
        }
        return timeStr;
    }

    /**
     * Times inside today's window use "HH:mma"; other times are formatted by year, with "MM/dd
     * HH:mm" for the current year and "yyyy/MM/dd" for other years. The locale comes from the app
     * resources' configuration rather than Locale.getDefault().
     */
    public static String formatSmartDate(Date date) {
        long time = date.getTime();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        long todayStart = today.getTimeInMillis();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        long todayEnd = today.getTimeInMillis();
        String pattern;
        if (time > todayStart && time < todayEnd) {
            GregorianCalendar.getInstance().setTime(date);
            pattern = "HH:mma";
        } else {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            yesterday.set(Calendar.HOUR_OF_DAY, 0);
            yesterday.set(Calendar.MINUTE, 0);
            yesterday.getTimeInMillis();
            yesterday.set(Calendar.HOUR_OF_DAY, 23);
            yesterday.set(Calendar.MINUTE, 59);
            if (time > yesterday.getTimeInMillis() && time < 0L) {
                pattern = "MM/dd HH:mm";
            } else {
                Calendar cal = Calendar.getInstance();
                int currentYear = cal.get(Calendar.YEAR);
                cal.setTime(new Date(time));
                if (currentYear == cal.get(Calendar.YEAR)) {
                    pattern = "MM/dd HH:mm";
                } else {
                    pattern = "yyyy/MM/dd";
                }
            }
        }
        Locale locale = getAppResources().getConfiguration().locale;
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Finds the ZIP EOCD record, follows its central directory offset and reads the APK Signing
     * Block that must end right before the central directory. Returns the whole block, size fields
     * included, as a little-endian buffer together with its file offset. The channel's position is
     * moved and left where the last read ended. Throws IOException when no EOCD is found and
     * AppException when the block is missing or inconsistent.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel apkFile) throws IOException, AppException {
        long fileSize = apkFile.size();
        // 22 bytes is the size of an EOCD record with an empty comment.
        if (fileSize < 22) {
            throw new IOException(
                    "APK too small for ZIP End of Central Directory (EOCD) record");
        }
        // Scan backwards for the EOCD record whose comment length matches its distance from the end
        long start = fileSize - 22L;
        // The comment field holds at most 0xFFFF bytes, so the record starts no more than that far
        // before fileSize - 22; the min keeps the scan inside the file.
        long end = Math.min(start, 0xFFFFL);
        int i = 0;
        while (true) {
            if (i > end) {
                throw new IOException(
                        "ZIP End of Central Directory (EOCD) record not found");
            }
            long eocdOffset = start - i;
            ByteBuffer eocdBuf = ByteBuffer.allocate(4);
            apkFile.position(eocdOffset);
            apkFile.read(eocdBuf);
            ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
            eocdBuf.order(byteOrder);
            if (eocdBuf.getInt(0) == 0x06054b50) {
                ByteBuffer commentLenBuf = ByteBuffer.allocate(2);
                // The comment length is the 2-byte field at offset 20 of the record.
                apkFile.position(eocdOffset + 20);
                apkFile.read(commentLenBuf);
                commentLenBuf.order(byteOrder);
                short commentLen = commentLenBuf.getShort(0);
                // A signature is accepted only when its comment exactly fills the rest of the
                // file, which rejects the same four bytes appearing inside a comment; at i = 10,
                // for example, the record is taken only if its comment length is 10.
                if (commentLen == i) {
                    // Read the central directory offset from the EOCD section
                    ByteBuffer cdOffsetBuf = ByteBuffer.allocate(4);
                    cdOffsetBuf.order(byteOrder);
                    // The EOCD starts at size - 22 - commentLen, so its 4-byte central directory
                    // offset field at +16 sits at size - commentLen - 6; for a 1000-byte file with
                    // no comment that is byte 994.
                    apkFile.position(apkFile.size() - commentLen - 6);
                    apkFile.read(cdOffsetBuf);
                    // getInt is signed, so an offset of 2 GB or more reads as negative and is
                    // rejected by the next check.
                    long centralDirOffset = cdOffsetBuf.getInt(0);
                    // Check that section preceding ZIP Central Directory is large enough for the footer of APK Signing Block.
                    if (centralDirOffset < 32L) {
                        throw new AppException(
                                "APK too small for APK Signing Block. ZIP Central Directory offset: "
                                        + centralDirOffset);
                    }
                    // Read the magic and size from the footer section of the block:
                    // * uint64:   size of block
                    // * 16 bytes: magic
                    apkFile.position(centralDirOffset - 24);
                    ByteBuffer footer = ByteBuffer.allocate(24);
                    apkFile.read(footer);
                    footer.order(byteOrder);
                    // Bytes 8 to 23 of the footer are the magic, read as two little-endian longs
                    // and compared with fixed values.
                    long sizeLo = footer.getLong(8);
                    long sizeHi = footer.getLong(16);
                    if ((sizeLo != 2334950737559900225L) || (sizeHi != 3617552046287187010L)) {
                        throw new AppException("No APK Signing Block before ZIP Central Directory");
                    }
                    // Read and sanity-check size field
                    long apkSigBlockSizeInFooter = footer.getLong(0);
                    // The footer size counts everything after the leading 8-byte size field, so it
                    // must be at least the 24-byte footer, and adding 8 must still fit in an int
                    // for the allocation below.
                    if ((apkSigBlockSizeInFooter < footer.capacity()) || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
                        throw new AppException(
                                "APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
                    }
                    // For example, a footer size of 4088 gives a totalSize of 4096, so with the
                    // central directory at 100000 the block starts at 95904.
                    int totalSize = (int) (apkSigBlockSizeInFooter + 8);
                    long apkSigBlockOffset = centralDirOffset - totalSize;
                    if (apkSigBlockOffset < 0) {
                        throw new AppException(
                                "APK Signing Block offset out of range: " + apkSigBlockOffset);
                    }
                    apkFile.position(apkSigBlockOffset);
                    ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
                    apkFile.read(apkSigBlock);
                    apkSigBlock.order(byteOrder);
                    // The same size is repeated in the first 8 bytes; a mismatch means the bytes
                    // before the footer do not form one consistent block.
                    long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
                    if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
                        throw new AppException(
                                "APK Signing Block sizes in header and footer do not match: "
                                        + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
                    }
                    // The buffer's position is left after the read; parseSigningBlockEntries works
                    // from capacity and absolute positions, so no rewind is needed.
                    return Pair.create(apkSigBlock, apkSigBlockOffset);
                }
            }
            i++;
        }
    }

    /**
     * Splits a signing block, as returned by findApkSigningBlock, into its ID-value pairs keyed by
     * ID in file order. The values are slices that share content with pairs, and the position and
     * limit of pairs are restored before entries are read. A duplicate ID replaces the earlier
     * value but keeps the earlier insertion position in the map.
     */
    public static Map<Integer, ByteBuffer> parseSigningBlockEntries(ByteBuffer pairs) throws AppException {
        if (pairs.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
        // Slice out the ID-value pairs between the header size field and the footer
        int start = 8;
        // The trailing 24 bytes are the footer and the first 8 are the size field, so a 32-byte
        // block yields an empty map and anything shorter throws.
        int end = pairs.capacity() - 24;
        ByteBuffer subBlocks;
        if (end < start) {
            throw new IllegalArgumentException(
                    "end < start: " + end + " < " + start);
        }
        int capacity = pairs.capacity();
        if (end > pairs.capacity()) {
            throw new IllegalArgumentException(
                    "end > capacity: " + end + " > " + capacity);
        }
        int originalLimit = pairs.limit();
        int originalPosition = pairs.position();
        try {
            // Each limit is set before its position, so every position() call is checked against
            // the limit it belongs to; restoring the original position while the limit is still
            // end could throw IllegalArgumentException.
            pairs.position(0);
            pairs.limit(end);
            pairs.position(start);
            subBlocks = pairs.slice();
            subBlocks.order(pairs.order());
        } finally {
            pairs.position(0);
            pairs.limit(originalLimit);
            pairs.position(originalPosition);
        }
        // Read the ID-value pairs
        Map<Integer, ByteBuffer> result = new LinkedHashMap<>();
        int entryCount = 0;
        // Each entry is a uint64 length followed by a 4-byte ID and length - 4 value bytes; the
        // length covers the ID and value but not the length field itself.
        while (subBlocks.hasRemaining()) {
            entryCount++;
            if (subBlocks.remaining() < 8) {
                throw new AppException(
                        "Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long lenLong = subBlocks.getLong();
            // At least 4 bytes are needed for the ID, and the upper bound keeps the int cast below
            // lossless.
            if ((lenLong < 4) || (lenLong > Integer.MAX_VALUE)) {
                throw new AppException(
                        "APK Signing Block entry #" + entryCount
                                + " size out of range: " + lenLong);
            }
            int len = (int) lenLong;
            // This is taken right after the length field, so the next entry always starts len
            // bytes later regardless of how the ID and slice reads move the position; with length
            // 12, the value is 8 bytes and the next entry starts 12 bytes on.
            int nextEntryPos = subBlocks.position() + len;
            if (len > subBlocks.remaining()) {
                throw new AppException(
                        "APK Signing Block entry #" + entryCount + " size out of range: " + len
                                + ", available: " + subBlocks.remaining());
            }
            Integer id = subBlocks.getInt();
            ByteBuffer buf;
            int sliceSize = len - 4;
            if (sliceSize < 0) {
                throw new IllegalArgumentException(
                        "size: " + sliceSize);
            }
            int oldLimit = subBlocks.limit();
            int oldPosition = subBlocks.position();
            int newLimit = oldPosition + sliceSize;
            if (newLimit < oldPosition || newLimit > oldLimit) {
                throw new BufferUnderflowException();
            }
            // The limit is narrowed only for slice() and restored in finally, so the slice holds
            // exactly the value bytes while the loop still sees the whole remainder.
            subBlocks.limit(newLimit);
            try {
                buf = subBlocks.slice();
                buf.order(subBlocks.order());
                subBlocks.position(newLimit);
            } finally {
                subBlocks.limit(oldLimit);
            }
            result.put(id, buf);
            subBlocks.position(nextEntryPos);
        }
        return result;
    }

    /**
     * Reflection handle for UsageStats.mLastEvent, looked up on first use by
     * getLastForegroundUsage and shared by all later calls; it stays null while the lookup fails,
     * so the lookup is retried on each call.
     */
    public static Field lastEventField = null;

    /**
     * Queries usage stats for roughly the last hour and returns the most recently used entry that
     * has foreground time, preferring one whose mLastEvent is 1. Returns null when the service is
     * unavailable, the query returns nothing, or no entry has foreground time.
     */
    public static UsageStats getLastForegroundUsage(Context context) {
        UsageStats stats = null;
        long startTime = System.currentTimeMillis();
        // endTime holds the earlier bound, one hour ago, and startTime holds now; they are passed
        // in that order, so the query window covers the last hour.
        long endTime = startTime - DateUtils.HOUR_IN_MILLIS;
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        ArrayList<UsageStats> pkgStats = null;
        if (null != usageStatsManager) {
            List<UsageStats> ls = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, endTime, startTime);
            if(null != ls && ls.size() > 0) {
                pkgStats = new ArrayList<>();
                for (UsageStats usageStats : ls) {
                    long time = usageStats.getTotalTimeInForeground();
                    if(0 < time)
                        pkgStats.add(usageStats);
                }
            }
        }
        if (null != pkgStats) {
            TreeMap<Long, UsageStats> sortedMap = new TreeMap<>();
            for (UsageStats usageStats : pkgStats) {
                // Keyed by last use time, so entries with equal times collapse and the later one
                // in the list wins.
                sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!sortedMap.isEmpty()) {
                // Prefer the most recently used entry whose last event is 1 (moved to foreground)
                Iterator<Long> descKeys = sortedMap.navigableKeySet().descendingIterator();
                while (descKeys.hasNext()) {
                    UsageStats candidate = sortedMap.get(descKeys.next());
                    if(null == lastEventField) {
                        try {
                            // getField finds only public fields; if the lookup fails, the loop
                            // ends and the fallback below uses the most recent entry.
                            lastEventField = UsageStats.class.getField("mLastEvent");
                        } catch (NoSuchFieldException e) {
                            break;
                        }
                    }
                    if(null == lastEventField)
                        continue;
                    try {
                        int v = lastEventField.getInt(candidate);
                        if(1 != v)
                            continue;
                        stats = candidate;
                    } catch (IllegalAccessException e) {
                        // fall back to the most recent entry below
                    }
                    // Reached after a match or an IllegalAccessException; either way the search
                    // ends, and in the second case stats stays null so the fallback applies.
                    break;
                }
                // Covers a failed field lookup, an access error, and the case where no entry has
                // 1, returning the most recently used entry.
                if(null == stats)
                    stats = sortedMap.get(sortedMap.lastKey());
            }
        }
        return stats;
    }
}
