/*
 * Runs email login: the user asks for a verification to be sent to a valid address, a 60-second
 * countdown then runs on the send button, and the login button sends an email login (type 16) for
 * that address. Sending uses requestQueue slot 2 and login slot 1, both from BaseLoginFragment.
 */
package app.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import app.model.SendCodeRequest;
import app.model.LoginRequest;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import core.chat.ChatHelper;

import java.util.regex.Pattern;

public class EmailLoginFragment extends BaseLoginFragment {

    public TextView sendButton;
    public EditText emailInput;
    public String email;
    public TextView loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(this);
        sendButton = view.findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        loginButton = view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        // Login stays off until EmailCodeCallback reports a successful send.
        loginButton.setEnabled(false);

        emailInput = view.findViewById(R.id.editor);
        view.findViewById(R.id.back).setOnClickListener(this);

        Context context = view.getContext();
        // The field is prefilled with u_code, which BaseLoginFragment.login stores after a
        // successful login.
        String lastInputCode = AppUtils.getPrefString(context, "pref_app", "u_code", "");
        emailInput.setText(lastInputCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // super.onDestroyView has already disposed the countdown and requests before these views
        // are dropped.
        sendButton = null;
        emailInput = null;
        loginButton = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            String text = emailInput.getText().toString();
            boolean validEmail = Pattern.matches("^[a-zA-Z0-9_.-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9]+$", text);
            if (!validEmail) {
                AppUtils.showToast(R.string.tips_email_incorrect);
                return;
            }
            // Sending stays disabled until EmailCodeCallback or the countdown turns it back on.
            sendButton.setEnabled(false);
            hideKeyboard();

            SendCodeRequest emailRequest = new SendCodeRequest(text, 1);
            emailRequest.via = 5;
            AuthFailedObserver response = new EmailCodeCallback(this);
            ApiClient.applySchedulers(ApiClient.api.createVerification(emailRequest)).subscribe(response);
            requestQueue.set(2, response);

            // The address is fixed at send time, so later edits to the field do not change the
            // login address.
            email = text;
        } else if (id == R.id.login) {
            // Type 16 makes a -4 login failure show tips_email_reg; the device model goes in as
            // the name.
            LoginRequest loginRequest = new LoginRequest(email, ChatHelper.getDefaultPassword(), 16);
            loginRequest.name = Build.MODEL;
            login(loginRequest);
        } else if (id == R.id.back) {
            dispatchResult(1, 0, "email");
        }
    }

    @Override
    public void onCountdownTick(int second) {
        sendButton.setText(getString(R.string.resend, second));
    }

    @Override
    public void onCountdownFinished() {
        sendButton.setText(R.string.send_email_link);
        sendButton.setEnabled(true);
    }
}
