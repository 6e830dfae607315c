/*
 * Runs the login flow as fragments in android.R.id.content. A WelcomeFragment sits at the base,
 * mobile, email and country pages are added on top, and a password page replaces the base. Child
 * screens report back through onResult by request id. The activity then shows or removes pages and
 * keeps its fields pointing at the pages shown, nulling each one once it is removed. Back presses
 * close the email page first, then the country page, then the mobile page, and leave the activity
 * only when none of them is open.
 */
package com.brivanix.kuaibao.auth;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
    /**
     * Each overlay field is null while its page is not shown, and loginFragment is set in onCreate
     * before any result arrives.
     */
    public BaseFragment loginFragment, mobileFragment, emailFragment, countryFragment;

    public final boolean hideCountryPage() {
        // Unlike the email and mobile checks, a country page that exists but is not visible counts
        // as closed, so it is left in place and false is returned.
        if (countryFragment != null && countryFragment.isVisible()) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.remove(countryFragment);
                ft.commit();
                countryFragment = null;
            } catch (Exception e) {
                FileLogger.error("LoginActivity", "hide page", e);
            }
            // Returns true even if the transaction throws, so the back action counts as handled;
            // the field is cleared only after a commit that does not throw.
            return true;
        }
        return false;
    }

    public final boolean hideEmailPage() {
        if (null != emailFragment) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.remove(emailFragment);
                ft.commit();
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
            // Sends the welcome page result 700 with true, pairing with the false sent when the
            // mobile page opens.
            loginFragment.dispatchResultToChild(700, 0, true);
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.remove(mobileFragment);
                ft.commit();
                mobileFragment = null;
            } catch (Exception e) {
                FileLogger.error("LoginActivity", "hide page", e);
            }
            return true;
        }
        return false;
    }

    public final void showMobilePage() {
        // Relies on loginFragment already being set by onCreate.
        loginFragment.dispatchResultToChild(700, 0, false);
        mobileFragment = new MobileFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, 0);
        ft.add(android.R.id.content, mobileFragment, "mobile");
        ft.commit();
    }

    @Override
    public void onResult(int rid, int code, Object obj) {
        // Result 1 finishes once a user id is set. Otherwise it acts like back: for example, with
        // only the country page open, hideCountryPage returns true and the mobile check never
        // runs.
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
            // The mobile number arrives as a String in obj. Because the password page replaces the
            // base under the "login" tag, after recreation onCreate finds no WelcomeFragment under
            // that tag and adds a new one.
            Bundle args = new Bundle();
            args.putString("mobile", (String) obj);
            Fragment psd = new PasswordFragment();
            psd.setArguments(args);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(android.R.id.content, psd, "login");
            ft.setCustomAnimations(R.anim.slide_in_right, 0);
            ft.commit();
        } else if (rid == 103) {
            showMobilePage();
        } else if (rid == 105) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                countryFragment = new CountryFragment();
                ft.add(android.R.id.content, countryFragment, "country");
                ft.commit();
            } catch (Exception e) {
                FileLogger.error("LoginActivity", "show page", e);
            }
        } else if (rid == 104) {
            // Closes the country picker, then passes the chosen value in obj to the open mobile
            // page as result 104, or opens the mobile page if none is shown.
            hideCountryPage();
            if (mobileFragment != null)
                mobileFragment.dispatchResultToChild(104, 0, obj);
            else
                showMobilePage();
        } else if (rid == 202) {
            // Result 202 closes the mobile page if one is shown.
            hideMobilePage();
        } else if (rid == 110) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, 0);
            // Result 110 adds the email page on top and records it, so back or result 1 closes it
            // first.
            emailFragment = new EmailLoginFragment();
            ft.add(android.R.id.content, emailFragment, "email");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The checks short-circuit, so each press closes at most one page.
        if (hideEmailPage() || hideCountryPage() || hideMobilePage()) {
            //nop
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // Fragments survive recreation inside the manager, so each field is relinked by tag and
        // type; a tag holding any other type leaves that field null.
        if (savedInstanceState != null) {
            Fragment frag;
            frag = fm.findFragmentByTag("login");
            if (frag instanceof WelcomeFragment) {
                loginFragment = (BaseFragment) frag;
            }

            frag = fm.findFragmentByTag("mobile");
            if (frag instanceof MobileFragment) {
                mobileFragment = (BaseFragment) frag;
            }
            frag = fm.findFragmentByTag("email");
            if (frag instanceof EmailLoginFragment) {
                emailFragment = (BaseFragment) frag;
            }
            frag = fm.findFragmentByTag("country");
            if (frag instanceof CountryFragment) {
                countryFragment = (BaseFragment) frag;
            }
        }
        // Runs on a fresh start, or when no restored WelcomeFragment was found.
        if (loginFragment == null) {
            FragmentManager fm2 = getSupportFragmentManager();
            FragmentTransaction ft = fm2.beginTransaction();
            ft.add(android.R.id.content, loginFragment = new WelcomeFragment(), "login");
            ft.commit();
        }
    }
}
