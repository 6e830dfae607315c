package app.support;

import android.view.View;

import app.util.support.Constants;

/**
 * The hidden debug switch: seven taps within three seconds on the view it is set on turn
 * Constants.debugEnabled on or off.
 */
public class DebugToggleListener implements View.OnClickListener {
    public int taps;
    public long firstTap;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - firstTap > 3000) {
            firstTap = now;
            taps = 0;
        }
        if (++taps >= 7) {
            taps = 0;
            Constants.debugEnabled = !Constants.debugEnabled;
        }
    }
}
