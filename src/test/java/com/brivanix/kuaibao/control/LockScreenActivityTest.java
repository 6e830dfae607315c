package com.brivanix.kuaibao.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockScreenActivity;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.base.pin.PinAdapter;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void key(PinLockView keypad, String digits) {
        for (char c : digits.toCharArray()) {
            int digit = c - '0';
            PinAdapter.KeyHolder holder = (PinAdapter.KeyHolder) keypad.findViewHolderForAdapterPosition(digit == 0 ? 10 : digit - 1);
            holder.key.performClick();
            idle();
        }
    }

    @Test
    public void unlocksWithTheStoredPinOnly() {
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle();
        SharedPreferences prefs = screen.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("screen_lock", true).putString("lock_password", "2460").commit();
        PinLockView keypad = screen.findViewById(R.id.pin_lock);
        IndicatorDots dots = screen.findViewById(R.id.indicator_dots);

        key(keypad, "135");
        assertEquals(3, dots.getChildCount());
        ((PinAdapter.KeyHolder) keypad.findViewHolderForAdapterPosition(11)).key.performClick();
        assertEquals("13", keypad.pin);
        key(keypad, "57");
        assertFalse(screen.isFinishing());
        assertTrue(prefs.getBoolean("screen_lock", false));

        key(keypad, "2460");
        assertTrue(screen.isFinishing());
        assertFalse(prefs.getBoolean("screen_lock", true));
        assertEquals("", prefs.getString("lock_password", null));
    }
}
