/*
 * Lets the user join a group by typing a six-character invite code. A CodeInputWatcher subclass
 * mirrors each edit into the code layout and enables OK only at exactly six characters. Pressing
 * OK rejects codes shorter than six with a toast. Otherwise it sends a join request, handled by
 * JoinCallback and held in a one-slot DisposableHolder.
 */
package com.brivanix.kuaibao.group;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivanix.kuaibao.R;

import app.group.ui.CodeInputWatcher;
import app.group.ui.JoinCallback;
import d.c.a.http.ApiClient;
import app.util.sys.AppUtils;
import app.statusbar.StatusBarHelper;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;

import io.reactivex.Observable;

public class GroupJoinActivity2 extends BaseActivity {

    public EditText codeEditor;

    public final DisposableHolder loaderManager = new DisposableHolder(1);

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            String code = codeEditor.getText().toString();
            // Shorter codes stop here with a toast and send no request.
            if (code.length() < 6) {
                AppUtils.showToast(R.string.tips_invite_code_incorrect);
            } else {
                Observable call = ApiClient.applySchedulers(ApiClient.api.joinGroup(code));
                JoinCallback callback = new JoinCallback(this);
                call.subscribe(callback);
                // Slot 0 holds the join request's callback as its disposable.
                loaderManager.set(0, callback);
            }
        } else
            super.onClick(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int color = ContextCompat.getColor(this, R.color.textMain1);
        setContentView(R.layout.activity_group_join2);
        StatusBarHelper.setColor(this, color);
        getWindow().getDecorView().setBackgroundColor(color);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.group_join);
        View okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        codeEditor = (EditText) findViewById(R.id.editor);
        // The watcher subclass gets the code layout view and updates it through showCode on every
        // edit.
        codeEditor.addTextChangedListener(new CodeInputWatcher(findViewById(R.id.code_layout)) {
            @Override
            public void afterTextChanged(Editable editable) {
                showCode(editable);
                // Exactly six characters enables OK. For example, five or seven characters leave
                // it disabled.
                okButton.setEnabled(editable.length() == 6);
            }
        });
    }
}
