package c.q;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import app.im.IMManager;
import app.support.ActivityTracker;

import java.util.Locale;

/**
 * Project statics that the shrinker merged into one class under this name; only the members that
 * the app calls.
 */
public class a {

    /** Applies the language saved in pref "pref_app"/"language": "Chinese", "English", or "" for the system's. */
    public static void applySavedLanguage(Context context) {
        String language = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getString("language", "");
        Locale locale;
        if ("Chinese".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("English".equals(language)) {
            locale = Locale.ENGLISH;
        } else {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Applies a newly chosen language ("Chinese", "English", or "" for the system's) to the app and
     * restarts the app's task from its launcher, so every screen is built again in that language.
     */
    public static void switchLanguage(Context context, String language) {
        Locale locale = "Chinese".equals(language) ? Locale.SIMPLIFIED_CHINESE : "English".equals(language)
                ? Locale.ENGLISH : Resources.getSystem().getConfiguration().getLocales().get(0);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        android.content.Intent restart = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        restart.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(restart);
    }

    /**
     * Starts what waits for the user's consent to the privacy policy, in the main process: the map
     * SDK, and the messaging service (IMManager starts and binds MyService and hears the login).
     */
    public static void startAfterPrivacyConsent() {
        Context context = ActivityTracker.instance.appContext;
        SDKInitializer.setCoordType(CoordType.GCJ02);
        SDKInitializer.initialize(context);
        SDKInitializer.setHttpsEnable(true);
        IMManager.instance.getClass();
    }

    /** True when the app shows English assets (banner images "_en" rather than "_zh"). */
    public static boolean usesEnglishAssets() {
        Locale locale = ActivityTracker.instance.appContext.getResources().getConfiguration().getLocales().get(0);
        return !"zh".equals(locale.getLanguage());
    }

    /** The one-line preview of a chat message: its text, or a label for its kind. */
    public static String messagePreview(Context context, app.chat.model.Message2 message) {
        if (message == null) {
            return "";
        }
        message.updateKind();
        switch (message.kind) {
            case 1:
            case 5:
                return message.getString("text", "");
            case 2:
                return context.getString(com.brivanix.kuaibao.R.string.preview_file, message.getString("name", ""));
            case 3:
                return context.getString(com.brivanix.kuaibao.R.string.preview_emoji);
            default:
                return "";
        }
    }

    /** Forgets a cared member that was removed: the cached location and the memo (nick, role) kept for it. */
    public static void forgetCaredMember(String uid) {
        app.im.session.SessionManager.locationCache.remove(uid);
        app.im.session.SessionManager.nickCache.remove(uid);
        android.database.sqlite.SQLiteDatabase db = app.chat.db.DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("location", "uid=?", new String[]{uid});
        db.delete("memo", "uid=?", new String[]{uid});
    }

    /** Removes the stored chat session with a removed cared member, and its cared rows. */
    public static void removeCaredSession(String uid) {
        android.database.sqlite.SQLiteDatabase db = app.chat.db.DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("session", "uid=?", new String[]{uid});
        db.delete("cared", "cid=?", new String[]{uid});
    }

    /** The address of the help page on joining a group. */
    public static String joinHelpUrl() {
        return "https://api.share-service.example/v1/kebo/help.html";
    }

    /** The permission settings screen found for this phone, kept once chosen. */
    public static android.content.Intent permissionSettingsIntent;

    /** True when some activity answers the intent. */
    public static boolean hasActivityFor(Context context, android.content.Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** The system's details screen of this app. */
    public static android.content.Intent appDetailsSettingsIntent(Context context) {
        return new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", context.getPackageName(), null));
    }

    /** Keeps the user's profile as loaded from the server: in the user cache and the user's database. */
    public static void keepLoadedProfile(app.data.UserInfo user) {
        user.loaded = true;
        core.chat.ChatHelper.saveUserInfo(user);
    }

    /** True when the guide images are the Chinese ones. */
    public static boolean usesChineseGuide() {
        return !usesEnglishAssets();
    }

    /**
     * The text of string res with each part between &lt;a href=...&gt; tags made a link in colour
     * color; the links open in the app's web page screen.
     */
    public static CharSequence linkedText(int res, int color) {
        Context context = ActivityTracker.instance.appContext;
        CharSequence text = context.getText(res);
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text);
        if (text instanceof android.text.Spanned) {
            for (android.text.style.URLSpan span : ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.URLSpan.class)) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.setSpan(new android.text.style.ForegroundColorSpan(context.getColor(color)), start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
