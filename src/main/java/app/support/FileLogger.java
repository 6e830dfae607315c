package app.support;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's log lines to a file of the day in the folder given to setup, and to logcat.
 * Until setup is called with a folder, or after it is called with null, nothing is logged.
 */
public class FileLogger {

    private static File logFile;

    public static synchronized void setup(File dir, String procSuffix) {
        if (dir == null) {
            logFile = null;
            return;
        }
        dir.mkdirs();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        logFile = new File(dir, "log_" + day + (procSuffix == null || procSuffix.isEmpty() ? "" : "_" + procSuffix) + ".txt");
    }

    public static boolean isEnabled() {
        return logFile != null;
    }

    public static void debug(String tag, String msg) {
        write(tag, msg, "D", null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(tag, msg, "E", tr);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        write(tag, msg, "D", tr);
    }

    private static synchronized void write(String tag, String msg, String level, Throwable tr) {
        if (logFile == null) {
            return;
        }
        Log.println("E".equals(level) ? Log.ERROR : Log.DEBUG, tag, msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
            out.println(time + " " + level + "/" + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.e("FileLogger", "write failed", e);
        }
    }
}
