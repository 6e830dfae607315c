/*
 * Lists languages in a RecyclerView and marks the one stored in preferences. A tap stores the
 * item's name as "language" in the "pref_app" preferences and dispatches BusEvent 5. It then
 * applies the matching locale to the resources of the activity ActivityTracker reports as current.
 * Finally it starts MainActivity and finishes.
 */
package com.brivanix.kuaibao.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;

import app.ui.base.BaseActivity;
import app.event.BusEvent;
import app.event.EventBus;
import app.recycler.ItemClickListener;
import app.shared.core.model.LanguageItem;
import app.support.ActivityTracker;
import app.language.LanguageAdapter;
import app.shared.core.util.data.prefs.PrefUtils;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView languageList;
    /**
     * Stays empty until an item is tapped.
     */
    public String selectedLanguage = "";
    public LanguageAdapter adapter;
    /**
     * Read from preferences with an empty default, so nothing is marked when no language has been
     * saved.
     */
    public String currentLanguage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.center_text_view);
        tv.setText(R.string.language);
        languageList = (RecyclerView)findViewById(R.id.language_setting);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        languageList.setLayoutManager(linearLayoutManager);
        adapter = new LanguageAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(int from, int to, Object data) {
                // The item's name serves both as the stored preference value and as the adapter's
                // selection key.
                String dataLang = ((LanguageItem) data).name;
                LanguageActivity.this.selectedLanguage = dataLang;
                adapter.selected = selectedLanguage;
                adapter.notifyDataSetChanged();
                // Written before the event is dispatched, so the preference already holds the new
                // value when the event goes out.
                PrefUtils.putString(ActivityTracker.instance.appContext,"pref_app","language",selectedLanguage);
                BusEvent e = new BusEvent(5);
                EventBus.instance.dispatch(e);
                // The locale goes onto the resources of whichever activity ActivityTracker holds
                // as current, and updateConfiguration changes that Resources object in place.
                Activity currentActivity = ActivityTracker.instance.currentActivity;
                Locale locale = PrefUtils.toLocale(LanguageActivity.this.selectedLanguage);
                Resources resources = currentActivity.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, displayMetrics);
                TextView tv = (TextView) findViewById(R.id.center_text_view);
                // Re-setting the title picks up the string for the new locale.
                tv.setText(R.string.language);
                // A fresh MainActivity is launched from the tracked current activity, and this
                // screen then closes.
                startActivity(new Intent(ActivityTracker.instance.currentActivity, MainActivity.class));
                finish();
            }
        });
        languageList.setAdapter(adapter);
        currentLanguage = PrefUtils.getString(ActivityTracker.instance.appContext,"pref_app","language","");
        adapter.selected = currentLanguage;
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_image_view:
                // The back arrow behaves exactly like the system back key.
                onBackPressed();
                break;
        }
    }
}
