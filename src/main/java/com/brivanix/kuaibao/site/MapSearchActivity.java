/*
 * Lets the user pick a place on the map and returns it to the caller. The option button asks the
 * map fragment to reverse-geocode its centre. When onResult arrives with request code 108, the
 * data goes back with RESULT_OK under "data" and the screen closes.
 */
package com.brivanix.kuaibao.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.data.SiteInfo;
import app.data.UserInfo;
import app.site.ui.BaseSiteActivity;

import java.io.Serializable;

public class MapSearchActivity extends BaseSiteActivity {

    @Override
    public void onResult(int requestCode, int resultCode, Object data) {
        if (requestCode == 108) {
            // data is cast to Serializable, so whatever the geocode result delivers must implement
            // it or the cast throws.
            setResult(Activity.RESULT_OK, new Intent().putExtra("data", (Serializable) data));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.option) {
            if (mapFragment != null) {
                mapFragment.reverseGeocodeCenter();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh SiteInfo for the current user with p set to 0 is created before the layout is
        // set.
        site = new SiteInfo(1, UserInfo.currentUid);
        site.p = 0;
        setContentView(R.layout.activity_map_search);
        TextView option = (TextView) findViewById(R.id.option);
        option.setText(R.string.add);
        option.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }
}
