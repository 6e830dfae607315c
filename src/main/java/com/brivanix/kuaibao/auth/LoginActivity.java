package com.brivanix.kuaibao.auth;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.l.b.b0;
import c.l.b.k0;

import com.brivanix.kuaibao.R;

import app.login.CountryFragment;
import app.login.EmailLoginFragment;
import app.login.MobileFragment;
import app.login.PasswordFragment;
import app.login.WelcomeFragment;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.ResultListener;
import app.data.UserInfo;
import app.support.FileLogger;

public class LoginActivity extends BaseActivity implements ResultListener {
    public BaseFragment loginFragment, mobileFragment, emailFragment, countryFragment;

    public final boolean hideCountryPage() {
        // The country page counts as open only while it is visible, not merely while the field is
        // set.
        if (countryFragment != null && countryFragment.isVisible()) {
            try {
                b0 fm = q();
                k0 ft = new c.l.b.a(fm);
                ft.k(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.i(countryFragment);
                ft.f();
                // The field is cleared only when the removal succeeds; after an error it keeps its
                // old value, but the method still returns true.
                countryFragment = null;
            } catch (Exception e) {
                FileLogger.error("LoginActivity", "hide page", e);
            }
            return true;
        }
        return false;
    }

    public final boolean hideEmailPage() {
        if (null != emailFragment) {
            try {
                b0 fm = q();
                k0 ft = new c.l.b.a(fm);
                ft.k(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.i(emailFragment);
                ft.f();
                emailFragment = null;
            } catch (Exception e) {
                FileLogger.error("LoginActivity", "hide page", e);
            }
            return true;
        }
        return false;
    }

    public final boolean hideMobilePage() {
        if (null != mobileFragment) {
            // The login page is told the mobile page is closing (700, true) before the page is
            // removed; showMobilePage sends false.
            loginFragment.dispatchResultToChild(700, 0, true);
            try {
                b0 fm = q();
                k0 ft = new c.l.b.a(fm);
                ft.k(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.i(mobileFragment);
                ft.f();
                mobileFragment = null;
            } catch (Exception e) {
                FileLogger.error("LoginActivity", "hide page", e);
            }
            return true;
        }
        return false;
    }

    public final void showMobilePage() {
        loginFragment.dispatchResultToChild(700, 0, false);
        mobileFragment = new MobileFragment();
        b0 fm = q();
        k0 ft = new c.l.b.a(fm);
        ft.k(R.anim.slide_in_right, 0);
        ft.h(android.R.id.content, mobileFragment, "mobile", 1);
        ft.f();
    }

    @Override
    public void onResult(int rid, int code, Object obj) {
        // Request 1 finishes the activity if a user is signed in; otherwise it closes the topmost
        // open sub-page, and finishes only when none is open.
        if (rid == 1) {
            if (UserInfo.currentUid != null && !UserInfo.currentUid.isEmpty())
                finish();
            else if (emailFragment != null)
                hideEmailPage();
            else if (hideCountryPage() || hideMobilePage()) {
                // nothing to do
            } else
                finish();
        } else if (rid == 102) {
            Bundle args = new Bundle();
            args.putString("mobile", (String) obj);
            Fragment psd = new PasswordFragment();
            psd.setArguments(args);
            b0 fm = q();
            k0 ft = new c.l.b.a(fm);
            // The password page replaces the container contents under the "login" tag, taking the
            // mobile number from the result object.
            ft.j(android.R.id.content, psd, "login");
            ft.k(R.anim.slide_in_right, 0);
            ft.f();
        } else if (rid == 103) {
            showMobilePage();
        } else if (rid == 105) {
            try {
                b0 fm = q();
                c.l.b.a ft = new c.l.b.a(fm);
                ft.k(R.anim.slide_in_right, R.anim.slide_out_left);
                countryFragment = new CountryFragment();
                ft.h(android.R.id.content, countryFragment, "country", 1);
                ft.f();
            } catch (Exception e) {
                FileLogger.error("LoginActivity", "show page", e);
            }
        } else if (rid == 104) {
            // A country choice (104) closes the country page, then sends the result to the open
            // mobile page or opens a new one.
            hideCountryPage();
            if (mobileFragment != null)
                mobileFragment.dispatchResultToChild(104, 0, obj);
            else
                showMobilePage();
        } else if (rid == 202) {
            hideMobilePage();
        } else if (rid == 110) {
            b0 fm = q();
            c.l.b.a ft = new c.l.b.a(fm);
            ft.k(R.anim.slide_in_right, 0);
            emailFragment = new EmailLoginFragment();
            ft.h(android.R.id.content, emailFragment, "email", 1);
            ft.f();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the email, country, then mobile page, in that order, and leaves the activity
        // only when none was open.
        if (hideEmailPage() || hideCountryPage() || hideMobilePage()) {
            //nop
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b0 fm = q();
        // After recreation the fragments the manager restored are found again by tag, and a tag is
        // used only when its type matches.
        if (savedInstanceState != null) {
            Fragment frag;
            frag = fm.I("login");
            if (frag instanceof WelcomeFragment) {
                loginFragment = (BaseFragment) frag;
            }

            frag = fm.I("mobile");
            if (frag instanceof MobileFragment) {
                mobileFragment = (BaseFragment) frag;
            }
            frag = fm.I("email");
            if (frag instanceof EmailLoginFragment) {
                emailFragment = (BaseFragment) frag;
            }
            frag = fm.I("country");
            if (frag instanceof CountryFragment) {
                countryFragment = (BaseFragment) frag;
            }
        }
        // The welcome page is added only when none was restored, so recreation does not stack a
        // second copy.
        if (loginFragment == null) {
            b0 fm2 = q();
            c.l.b.a ft = new c.l.b.a(fm2);
            ft.h(android.R.id.content, loginFragment = new WelcomeFragment(), "login", 1);
            ft.f();
        }
    }
}
