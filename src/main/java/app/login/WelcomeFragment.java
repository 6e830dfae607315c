/*
 * Shows the welcome screen before login: it plays a tutorial video for the app's language, leaves
 * at once when an access key already exists, and offers a login button and a WeChat login. The
 * video plays on resume and pauses on pause, and a parent can also start or stop it through action
 * 700 until the view is destroyed and the player released.
 */
package app.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaibao.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.ui.base.BaseFragment;
import app.util.sys.AppUtils;
import app.media.player.VideoPlayer;
import app.data.UserInfo;
import app.client.core.share.WxLoginRunnable;
import app.support.ActivityTracker;
import app.support.DebugToggleListener;
import app.client.core.widget.RoundOutlineProvider;
import core.chat.ChatHelper;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WelcomeFragment extends BaseFragment {

    public VideoPlayer tutorialPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        // The title carries DebugToggleListener instead of this fragment's click handling.
        view.findViewById(R.id.title).setOnClickListener(new DebugToggleListener());

        ViewGroup container = view.findViewById(R.id.welcome);
        // The language saved in pref_app is mapped to a locale by ChatHelper.
        Locale locale = ChatHelper.getAppLocale(getContext().getSharedPreferences("pref_app", 0).getString("language", ""));
        StringBuilder hugeBuilder = new StringBuilder("https://api.app-host.example/v1/app/share/Tutorial?language=").append(locale.getLanguage());
        // The tutorial query takes language and country joined by an underscore, for example zh_CN
        // for Chinese in China.
        hugeBuilder.append('_').append(locale.getCountry());
        tutorialPlayer = new VideoPlayer(container, hugeBuilder.toString());
        float density = view.getResources().getDisplayMetrics().density;
        // Corners are rounded to 24dp converted to pixels, for example 72px at density 3.
        RoundOutlineProvider radius = new RoundOutlineProvider(24 * density);
        tutorialPlayer.videoView.setOutlineProvider(radius);
        tutorialPlayer.videoView.setClipToOutline(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Already logged in: leave the welcome screen
        if (!UserInfo.accessKey.isEmpty()) {
            dispatchResult(1, 0, null);
        } else {
            // autoPlay is set even when no playback handler exists yet, and play is only called on
            // an existing handler.
            tutorialPlayer.autoPlay = true;
            VideoPlayer.PlaybackHandler handler = tutorialPlayer.playbackHandler;
            if (handler != null) {
                handler.play();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        tutorialPlayer.autoPlay = false;
        VideoPlayer.PlaybackHandler pb = tutorialPlayer.playbackHandler;
        if (pb != null) {
            pb.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        tutorialPlayer.release();
        // Nulling the field makes dispatchResultToChild, which checks for null, ignore action 700
        // after the view is gone.
        tutorialPlayer = null;
    }

    // Action 700 resumes or pauses the tutorial video
    @Override
    public void dispatchResultToChild(int action, int result, Object param) {
        if (action == 700 && tutorialPlayer != null) {
            // Only a Boolean true plays; false, null or any other param pauses.
            if (param instanceof Boolean && (Boolean) param) {
                tutorialPlayer.autoPlay = true;
                VideoPlayer.PlaybackHandler playbackHandler = tutorialPlayer.playbackHandler;
                if (playbackHandler != null) {
                    playbackHandler.play();
                }
            } else {
                tutorialPlayer.autoPlay = false;
                VideoPlayer.PlaybackHandler playbackHandler = tutorialPlayer.playbackHandler;
                if (playbackHandler != null) {
                    playbackHandler.pause();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            dispatchResult(103, 0, null);
        } else if (id == R.id.wechat) {
            Context appContext = ActivityTracker.instance.appContext;
            IWXAPI wxApi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID");
            if (!wxApi.isWXAppInstalled()) {
                AppUtils.showToast(appContext.getResources().getString(R.string.share_no_wx), 1);
            } else {
                // The login runnable runs on its own single thread; shutdown lets it finish and
                // then ends that thread.
                ExecutorService wxExecutor = Executors.newSingleThreadExecutor();
                wxExecutor.execute(new WxLoginRunnable(wxApi));
                wxExecutor.shutdown();
            }
        }
    }
}
