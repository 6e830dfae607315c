/*
 * Decides where a launch lands and then finishes itself. When ActivityTracker has counted more
 * than one created activity and knows a current one, that activity's class is started again with
 * flag 131072; otherwise SplashActivity opens.
 */
package com.brivanix.kuaibao.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.base.TransitionActivity;
import app.support.ActivityTracker;

public class StartupActivity extends TransitionActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTracker tracker = ActivityTracker.instance;
        if (tracker.createdCount > 1) {
            Activity activity = tracker.currentActivity;
            if (activity != null) {
                this.startActivity(new Intent(this, activity.getClass()).addFlags(131072));
            } else {
                this.startActivity(new Intent(this, SplashActivity.class));
            }
        } else {
            this.startActivity(new Intent(this, SplashActivity.class));
        }

        this.finish();
    }
}
