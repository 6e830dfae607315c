package com.brivanix.kuaibao.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.brivanix.kuaibao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private static String choose(int row) {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.language_setting);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The app starts again from its launcher.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(activity.languageAdapter.items.get(row),
                app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getString("language", null));
        return app.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void switchToEnglishAndBack() {
        assertEquals("zh", choose(1));
        assertEquals("en", choose(2));
        assertEquals(Locale.SIMPLIFIED_CHINESE.getLanguage(), choose(1));
    }
}
