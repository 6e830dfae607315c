package com.brivanix.kuaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.data.UserInfo;
import app.support.FileLogger;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MyApplicationTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("pref_app", Context.MODE_PRIVATE);

    private boolean userDatabaseExists() {
        return app.getDatabasePath("u" + UserInfo.currentUid).exists();
    }

    private void createUserDatabase() {
        UserInfo.currentUid = "1001";
        app.openOrCreateDatabase("u1001", Context.MODE_PRIVATE, null).close();
    }

    @Test
    public void oldVersionWipesPrefsAndUserDatabaseThenRaisesVersion() {
        // Robolectric has already run onCreate once on a fresh install.
        assertEquals(22, prefs.getInt("v_code", 0));
        prefs.edit().putInt("v_code", 13).putString("cookie", "c").commit();
        createUserDatabase();

        app.onCreate();

        assertEquals(22, prefs.getInt("v_code", 0));
        assertFalse(prefs.contains("cookie"));
        assertFalse(userDatabaseExists());
    }

    @Test
    public void currentVersionKeepsPrefsAndUserDatabase() {
        prefs.edit().putInt("v_code", 22).putString("cookie", "c").commit();
        createUserDatabase();

        app.onCreate();

        assertEquals("c", prefs.getString("cookie", null));
        assertTrue(userDatabaseExists());
    }

    @Test
    public void logSwitchFollowsPreference() {
        prefs.edit().putInt("v_code", 22).putBoolean("log_enabled", true).commit();
        app.onCreate();
        assertTrue(FileLogger.isEnabled());

        prefs.edit().putBoolean("log_enabled", false).commit();
        app.onCreate();
        assertFalse(FileLogger.isEnabled());
    }
}
