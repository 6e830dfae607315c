/*
 * Provides shared logic for login screens: hiding the soft keyboard, sending a login request and
 * storing the credentials on success, and a 60-step countdown that subclasses show through
 * onCountdownTick and onCountdownFinished. Pending work sits in requestQueue slots, slot 0 for the
 * countdown and slot 1 for the login, and disposeAll runs when the view is destroyed.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;
import app.data.LoginCookie;
import app.model.LoginRequest;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import core.chat.ChatHelper;

import java.util.concurrent.TimeUnit;

public class BaseLoginFragment extends BaseFragment {

    public final DisposableHolder requestQueue = new DisposableHolder(4);

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing here stops a pending login or countdown from calling back into views that no
        // longer exist.
        requestQueue.disposeAll();
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            View v = activity.getCurrentFocus();
            if (v != null) {
                IBinder iBinder = v.getWindowToken();
                if (iBinder != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Focus is cleared even when the view has no window token.
                v.clearFocus();
            }
        }
    }

    public void login(final LoginRequest request) {
        hideKeyboard();

        AuthFailedObserver response = new AuthFailedObserver() {
            @Override
            public void onResult(int code, Object result) {
                // A null result means the login failed, and code then tells why.
                LoginCookie cookie = (LoginCookie) result;
                requestQueue.dispose2(1);

                if (cookie != null) {
                    Context ctx = getContext();
                    // The code, password and type go into the pref_app preferences;
                    // EmailLoginFragment reads u_code back to prefill its field.
                    AppUtils.putString(ctx, "pref_app", "u_code", request.code);
                    AppUtils.putString(ctx, "pref_app", "u_word", request.password);
                    AppUtils.putPrefInt(ctx, "pref_app", "u_type", request.type);

                    ChatHelper.saveCookie(cookie);

                    BaseLoginFragment.this.dispatchResult(1, 0, null);
                } else {
                    // Code -4 shows tips_email_reg for email requests (type 16) and
                    // verify_code_error otherwise; every other failure code shows network_error.
                    AppUtils.showToast(code == -4 ? (request.type == 16 ? R.string.tips_email_reg : R.string.verify_code_error) : R.string.network_error);
                }
            }
        };

        ApiClient.applySchedulers(ApiClient.api.login(request)).subscribe(response);
        requestQueue.set(1, response);
    }

    // Ticks once a second and finishes after 60 seconds
    public void startCountdown() {
        requestQueue.set(0, Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {

                    public int count;

                    @Override
                    public void accept(Long along) throws Exception {
                        // Example: the first tick, a second after subscribing, gives i = 1 and
                        // shows 59; the tick with i = 60 disposes slot 0 and calls
                        // onCountdownFinished, so ticks show 59 down to 1.
                        int i = count + 1;
                        count = i;
                        if (i < 60) {
                            onCountdownTick(60 - i);
                        } else {
                            requestQueue.dispose2(0);
                            onCountdownFinished();
                        }
                    }
                }));
    }

    /**
     * These subclass hooks run on the main thread, because the interval observes on
     * AndroidSchedulers.mainThread().
     */
    public void onCountdownTick(int second) {}

    public void onCountdownFinished() {}
}
