/*
 * Drives phone-number login. It restores a saved number or looks up the country, checks the typed
 * number against a pattern for its zone, requests a verification code, and submits that code with
 * the full number. Network calls sit in numbered slots of requests (3 for the country lookup, 2
 * for the code request), and their callbacks write back into this fragment's views and phoneZone.
 * fullPhone is set only by a code request whose number passed the check, so login stays blocked
 * until one is made. A picked country comes back through dispatchResultToChild.
 */
package app.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import util.text.IntentUtils;
import core.chat.ChatHelper;
import app.data.Country;
import app.model.LoginRequest;
import app.model.SendCodeRequest;
import app.util.sys.AppUtils;
import d.c.a.http.ApiClient;
import app.ui.base.DisposableHolder;
import io.reactivex.Observable;

import java.util.regex.Pattern;

public class MobileFragment extends BaseLoginFragment {
    // Mobile number patterns keyed by country calling code
    public static final SparseArray<String> PHONE_PATTERNS;
    public EditText codeInput;
    public TextView countryLabel;
    /**
     * Set to "+zone-number", for example "+86-13812345678", when a code is requested. Login sends
     * this value, so editing the number box afterwards has no effect until a code is requested
     * again.
     */
    public String fullPhone;
    public TextView getCodeButton;
    public EditText mobileInput;
    public CheckBox privacyCheck;
    public TextView zoneLabel;
    /**
     * Dialing zone used to choose the pattern and to build fullPhone. It starts at 86 until a
     * saved number, the country lookup or a picked country replaces it.
     */
    public int phoneZone = 86;
    /**
     * Four slots: slot 3 holds the automatic country lookup and slot 2 the code request. Slot 0 is
     * also checked before the code button is enabled.
     */
    public final DisposableHolder requests = new DisposableHolder(4);

    static {
        // A zone with no entry has no pattern and accepts any number. Pattern.matches needs the
        // whole input to match. For zone 86, "13812345678" passes (1, then 3, then nine digits),
        // while "12812345678" fails on its second digit.
        SparseArray<String> sparseArray = new SparseArray<>();
        PHONE_PATTERNS = sparseArray;
        sparseArray.put(213, "^(\\+?213|0)(5|6|7)\\d{8}$");
        sparseArray.put(963, "^(!?(\\+?963)|0)?9\\d{8}$");
        sparseArray.put(966, "^(!?(\\+?966)|0)?5\\d{8}$");
        sparseArray.put(1, "^(\\+?1)?[2-9]\\d{2}[2-9](?!11)\\d{6}$");
        sparseArray.put(420, "^(\\+?420)? ?[1-9][0-9]{2} ?[0-9]{3} ?[0-9]{3}$");
        sparseArray.put(49, "^(\\+?49[ \\.\\-])?([\\(]{1}[0-9]{1,6}[\\)])?([0-9 \\.\\-\\/]{3,20})((x|ext|extension)[ ]?[0-9]{1,4})?$");
        sparseArray.put(45, "^(\\+?45)?(\\d{8})$");
        sparseArray.put(30, "^(\\+?30)?(69\\d{8})$");
        sparseArray.put(61, "^(\\+?61|0)4\\d{8}$");
        sparseArray.put(44, "^(\\+?44|0)7\\d{9}$");
        sparseArray.put(852, "^(\\+?852\\-?)?[569]\\d{3}\\-?\\d{4}$");
        sparseArray.put(91, "^(\\+?91|0)?[789]\\d{9}$");
        sparseArray.put(64, "^(\\+?64|0)2\\d{7,9}$");
        sparseArray.put(27, "^(\\+?27|0)\\d{9}$");
        sparseArray.put(26, "^(\\+?26)?09[567]\\d{7}$");
        sparseArray.put(34, "^(\\+?34)?(6\\d{1}|7[1234])\\d{7}$");
        sparseArray.put(358, "^(\\+?358|0)\\s?(4(0|1|2|4|5)?|50)\\s?(\\d\\s?){4,8}\\d$");
        sparseArray.put(33, "^(\\+?33|0)[67]\\d{8}$");
        sparseArray.put(972, "^(\\+972|0)([23489]|5[0248]|77)[1-9]\\d{6}");
        sparseArray.put(36, "^(\\+?36)(20|30|70)\\d{7}$");
        sparseArray.put(39, "^(\\+?39)?\\s?3\\d{2} ?\\d{6,7}$");
        sparseArray.put(81, "^(\\+?81|0)\\d{1,4}[ \\-]?\\d{1,4}[ \\-]?\\d{4}$");
        sparseArray.put(60, "^(\\+?6?01){1}(([145]{1}(\\-|\\s)?\\d{7,8})|([236789]{1}(\\s|\\-)?\\d{7}))$");
        sparseArray.put(47, "^(\\+?47)?[49]\\d{7}$");
        sparseArray.put(32, "^(\\+?32|0)4?\\d{8}$");
        sparseArray.put(48, "^(\\+?48)? ?[5-8]\\d ?\\d{3} ?\\d{2} ?\\d{2}$");
        sparseArray.put(55, "^(\\+?55|0)\\-?[1-9]{2}\\-?[2-9]{1}\\d{3,4}\\-?\\d{4}$");
        sparseArray.put(351, "^(\\+?351)?9[1236]\\d{7}$");
        sparseArray.put(7, "^(\\+?7|8)?\\d{9,10}$");
        sparseArray.put(90, "^(\\+?90|0)?5\\d{9}$");
        sparseArray.put(84, "^(\\+?84|0)?((1(2([0-9])|6([2-9])|88|99))|(9((?!5)[0-9])))([0-9]{7})$");
        sparseArray.put(86, "^(\\+?0?86\\-?)?1[345789]\\d{9}$");
        sparseArray.put(886, "^(\\+?886\\-?|0)?9\\d{8}$");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_mobile_login, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.setOnClickListener(this);
        this.mobileInput = (EditText) view.findViewById(R.id.mobile_num);
        this.codeInput = (EditText) view.findViewById(R.id.verify_code);
        TextView textView = (TextView) view.findViewById(R.id.get_code);
        this.getCodeButton = textView;
        textView.setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.country_label).setOnClickListener(this);
        view.findViewById(R.id.email).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        this.countryLabel = (TextView) view.findViewById(R.id.country);
        this.zoneLabel = (TextView) view.findViewById(R.id.zone);
        Context context = view.getContext();
        // Stays true when no saved number could be restored, so the country is looked up
        boolean needsCountry = true;
        // The saved value is expected in the same "+zone-number" shape as fullPhone. For example,
        // "+44-7123456789" gives zone 44 and number 7123456789.
        String prefString = AppUtils.getPrefString(context, "pref_app", "u_code", "");
        if (prefString != null && !prefString.isEmpty()) {
            String[] split = prefString.split("-");
            // Any other number of dash-separated parts leaves the country to be looked up.
            if (split.length == 2) {
                try {
                    // substring(1) drops the leading plus. If parsing fails, the exception is
                    // swallowed, phoneZone and the inputs stay unchanged, and the lookup still
                    // runs.
                    this.phoneZone = Integer.parseInt(split[0].substring(1));
                    this.zoneLabel.setText(split[0]);
                    this.mobileInput.setText(split[1]);
                    this.codeInput.requestFocus();
                    needsCountry = false;
                } catch (Exception unused) {
                }
            }
            // A saved type of 16 dispatches result code 110, the same code the email button sends.
            if (AppUtils.getPrefInt(context, "pref_app", "u_type", 0) == 16) {
                dispatchResult(110, 0, null);
            }
        }
        if (needsCountry) {
            DisposableHolder disposableHolder = this.requests;
            Observable applySchedulers = ApiClient.applySchedulers(ApiClient.api.getCountryList());
            CountryCallback countryCallback = new CountryCallback(this);
            applySchedulers.subscribeWith(countryCallback);
            // The callback is subscribed and also stored in slot 3, so that picking a country or
            // requesting a code can drop it.
            disposableHolder.set(3, countryCallback);
        }
        // The code button starts enabled only when a saved number was restored. Otherwise it stays
        // off until the text watcher sees typed input.
        this.getCodeButton.setEnabled(!needsCountry);
        this.mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence2, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence2, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                TextView textView4 = MobileFragment.this.getCodeButton;
                DisposableHolder disposableHolder3 = MobileFragment.this.requests;
                boolean enabled = true;
                // The button is enabled only while the number box is non-empty and slots 2 and 0
                // are both free, so it stays off while a code request is outstanding.
                boolean idle = disposableHolder3.isFree(2) && disposableHolder3.isFree(0);
                if (!idle || editable.length() <= 0) {
                    enabled = false;
                }
                textView4.setEnabled(enabled);
            }
        });
        this.privacyCheck = (CheckBox) view.findViewById(R.id.checkbox);
        TextView privacyView = (TextView) view.findViewById(R.id.privacy);
        // LinkMovementMethod is set so that clickable spans in this text respond to taps.
        privacyView.setText(c.q.a.linkedText(R.string.privacy_for_login, R.color.textMain1));
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are disposed before the view fields are cleared, because their
        // callbacks write into these views.
        this.requests.disposeAll();
        this.codeInput = null;
        this.mobileInput = null;
        this.countryLabel = null;
        this.zoneLabel = null;
        this.getCodeButton = null;
        this.privacyCheck = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.get_code) {
            // Dropping slot 3 keeps a late country lookup from changing the zone after the number
            // has been checked against it.
            this.requests.dispose2(3);
            String number = IntentUtils.textOf(this.mobileInput);
            SparseArray<String> sparseArray = PHONE_PATTERNS;
            String pattern = sparseArray.get(this.phoneZone);
            // A zone with no pattern skips the check. A number that does not match only shows the
            // number-error toast.
            if (pattern == null || Pattern.matches(pattern, number)) {
                this.fullPhone = IntentUtils.startBuilder("+").append(this.phoneZone).append("-").append(number).toString();
                // The button is disabled at once. GetCodeCallback on failure, or
                // onCountdownFinished, turns it back on.
                this.getCodeButton.setEnabled(false);
                String phone = this.fullPhone;
                // If a code request is still running in slot 2, no second one is sent, but
                // fullPhone is still updated and focus moves to the code box.
                if (this.requests.isFree(2)) {
                    DisposableHolder disposableHolder = this.requests;
                    Observable applySchedulers = ApiClient.applySchedulers(ApiClient.api.createVerification(new SendCodeRequest(phone, 1)));
                    GetCodeCallback getCodeCallback = new GetCodeCallback(this);
                    applySchedulers.subscribeWith(getCodeCallback);
                    disposableHolder.set(2, getCodeCallback);
                }
                this.codeInput.requestFocus();
                return;
            }
            AppUtils.showToast(R.string.mobile_num_error);
        } else if (id == R.id.login) {
            if (!this.privacyCheck.isChecked()) {
                AppUtils.showToast(R.string.tips_accept_privacy);
            } else if (TextUtils.isEmpty(this.fullPhone)) {
                String number = IntentUtils.textOf(this.mobileInput);
                if (TextUtils.isEmpty(number)) {
                    AppUtils.showToast(R.string.tips_mobile_num);
                    return;
                }
                SparseArray<String> sparseArray2 = PHONE_PATTERNS;
                String pattern = sparseArray2.get(this.phoneZone);
                if (pattern == null || Pattern.matches(pattern, number)) {
                    AppUtils.showToast(R.string.tips_get_verify_code);
                    return;
                }
                AppUtils.showToast(R.string.mobile_num_error);
            } else {
                String code = IntentUtils.textOf(this.codeInput);
                // Codes shorter than four characters are rejected before any request. The request
                // carries the device id and uses Build.MODEL as its name, and login is inherited.
                if (code.length() < 4) {
                    AppUtils.showLongToast(R.string.hint_enter_verify_code);
                    return;
                }
                LoginRequest loginRequest = new LoginRequest(this.fullPhone, ChatHelper.getDeviceId(), code);
                loginRequest.name = Build.MODEL;
                login(loginRequest);
            }
        } else if (id == R.id.country_label) {
            hideKeyboard();
            dispatchResult(105, 0, null);
        } else if (id == R.id.email) {
            hideKeyboard();
            dispatchResult(110, 0, null);
        } else if (id == R.id.cancel) {
            dispatchResult(202, 0, null);
        }
    }

    @Override
    public void dispatchResultToChild(int i, int i2, Object obj) {
        // Code 104 with a Country sets the zone, the display name and the "+zone" label. Code 104
        // with any other object is ignored, and every other code goes to the base class.
        if (i == 104) {
            if (obj instanceof Country) {
                Country countryInfo = (Country) obj;
                this.phoneZone = countryInfo.phoneZone;
                this.countryLabel.setText(countryInfo.displayName);
                this.zoneLabel.setText(IntentUtils.startBuilder("+").append(this.phoneZone).toString());
                // Slot 3 is released so the automatic lookup cannot overwrite the picked country.
                this.requests.dispose2(3);
                return;
            }
            return;
        }
        super.dispatchResultToChild(i, i2, obj);
    }

    @Override
    public void onCountdownTick(int i) {
        // Each tick shows i through the regets format string.
        this.getCodeButton.setText(getString(R.string.regets, new Object[]{Integer.valueOf(i)}));
    }

    @Override
    public void onCountdownFinished() {
        // When the countdown ends, the button is enabled again whatever the number box holds.
        this.getCodeButton.setText(R.string.reget);
        this.getCodeButton.setEnabled(true);
    }
}
