/*
 * Verification-code screen for the number passed in the "mobile" argument. It starts a 60-second
 * resend countdown when created, lets the user resend the code once the countdown ends, and
 * submits the entered code to login. Requests sit in slots of requests (0 for resend, 1 for the
 * countdown, 2 for login), and ResendCallback and VerifyLoginCallback report back into this
 * fragment.
 */
package app.login;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import core.chat.ChatHelper;
import app.model.LoginRequest;
import app.model.SendCodeRequest;
import app.util.sys.AppUtils;
import d.c.a.http.ApiClient;
import util.text.IntentUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PasswordFragment extends BaseFragment implements View.OnClickListener {
    public EditText codeInput;
    public String mobile;
    public TextView resendButton;
    public final DisposableHolder requests = new DisposableHolder(3);
    public static final int DEFAULT_STATE = 0;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_verify, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // getArguments() must hold a "mobile" string before the view is created. That value is
        // used unchanged for both resend and login.
        this.mobile = getArguments().getString("mobile");
        TextView textView = (TextView) view.findViewById(R.id.reget);
        this.resendButton = textView;
        // The label shows 60 right away because the first countdown tick arrives only a second
        // later.
        textView.setText(getString(R.string.regets, new Object[]{60}));
        this.codeInput = (EditText) view.findViewById(R.id.editor);
        this.resendButton.setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);
        startCountdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing first stops the countdown and pending callbacks before the views they update
        // are nulled.
        this.requests.disposeAll();
        this.resendButton = null;
        this.codeInput = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A click on login submits the code, a click on reget resends it, and any other id is
        // ignored.
        if (id != R.id.reget) {
            if (id == R.id.login) {
                String textOf = IntentUtils.textOf(this.codeInput);
                // Codes under four characters are refused with a long toast, and no request is
                // sent.
                if (textOf.length() < 4) {
                    AppUtils.showLongToast(R.string.hint_enter_verify_code);
                    return;
                }
                LoginRequest loginRequest = new LoginRequest(this.mobile, ChatHelper.getDeviceId(), textOf);
                loginRequest.name = Build.MODEL;
                DisposableHolder disposableHolder = this.requests;
                Observable applySchedulers = ApiClient.applySchedulers(ApiClient.api.login(loginRequest));
                VerifyLoginCallback verifyLoginCallback = new VerifyLoginCallback(this);
                applySchedulers.subscribeWith(verifyLoginCallback);
                disposableHolder.set(2, verifyLoginCallback);
                return;
            }
            return;
        }
        // The button stays disabled until ResendCallback either restarts the countdown or reports
        // a failure.
        this.resendButton.setEnabled(false);
        DisposableHolder disposableHolder2 = this.requests;
        Observable applySchedulers2 = ApiClient.applySchedulers(ApiClient.api.createVerification(new SendCodeRequest(this.mobile, 1)));
        ResendCallback resendCallback = new ResendCallback(this);
        applySchedulers2.subscribeWith(resendCallback);
        disposableHolder2.set(0, resendCallback);
    }

    // Ticks once a second for 60 seconds, then lets the user request a new code
    public final void startCountdown() {
        // Ticks are observed on the main thread because they change the button, and take(60) ends
        // the sequence after 60 ticks.
        this.requests.set(1, Observable.interval(1L, TimeUnit.SECONDS).take(60L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            public int count;

            @Override
            public void accept(Long l) throws Exception {
                // count runs from 1 to 60. Ticks 1 to 59 show 60 minus count (the third tick shows
                // 57), and the 60th tick restores reget and enables the button.
                int i = this.count + 1;
                this.count = i;
                if (i < 60) {
                    PasswordFragment.this.resendButton.setText(PasswordFragment.this.getString(R.string.regets, new Object[]{Integer.valueOf(60 - i)}));
                    return;
                }
                PasswordFragment.this.resendButton.setText(R.string.reget);
                PasswordFragment.this.resendButton.setEnabled(true);
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }
}
