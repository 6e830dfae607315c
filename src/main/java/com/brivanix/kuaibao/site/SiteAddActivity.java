/*
 * Saves a name for a site passed in the "data" extra. The finish button is enabled only while the
 * name field has text. Tapping it copies the field into site.alias and sends the site to the
 * server behind a waiting dialog. That dialog sits in a one-slot DisposableHolder, which onDestroy
 * disposes, and SaveSiteCallback handles the reply.
 */
package com.brivanix.kuaibao.site;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.ui.base.DisposableHolder;
import app.ui.base.BaseActivity;
import app.dialog.WaitingDialog;
import app.data.SiteInfo;
import d.c.a.http.ApiClient;
import app.site.ui.SaveSiteCallback;
import app.util.sys.AppUtils;
import util.text.IntentUtils;
import io.reactivex.Observable;

public class SiteAddActivity extends BaseActivity {

    public final DisposableHolder loader = new DisposableHolder(1);
    public EditText aliasEdit;
    public SiteInfo site;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.option) {
            // The alias is written into the site before the empty check, so an empty name is
            // stored on the object even though nothing is sent.
            site.alias = IntentUtils.textOf(aliasEdit);
            if (site.alias.isEmpty()) {
                AppUtils.showToast(R.string.hint_site_alias);
            } else {
                DisposableHolder holder = loader;
                WaitingDialog dialog = new WaitingDialog(this);
                dialog.layoutRes = R.layout.dialog_waiting;
                dialog.setMessageRes(R.string.wait_save);
                Observable api = ApiClient.applySchedulers(ApiClient.api.saveSite(site));
                SaveSiteCallback o = new SaveSiteCallback(this);
                api.subscribe(o);
                dialog.subscription = o;
                dialog.show();
                holder.set(0, dialog);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        site = (SiteInfo) getIntent().getSerializableExtra("data");
        // Without a site extra the screen closes at once, and returning skips the rest of setup so
        // no view is touched.
        if (site == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_site_add);
        ((TextView) findViewById(R.id.site)).setText(site.site);
        findViewById(R.id.back).setOnClickListener(this);
        final TextView option = (TextView) findViewById(R.id.option);
        option.setText(R.string.comm_finish);
        option.setOnClickListener(this);
        // The button starts enabled only when the site already has an alias; afterwards the
        // watcher follows the field's length.
        option.setEnabled(!TextUtils.isEmpty(site.alias));
        aliasEdit = (EditText) findViewById(R.id.edit_name);
        aliasEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                option.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The alias is set after the watcher is attached, so filling in an existing alias also
        // updates the button state.
        aliasEdit.setText(site.alias);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.disposeAll();
    }
}
