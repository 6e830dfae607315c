/*
 * Asks the user for a group name and sends a create-group request with it. The OK button is
 * enabled only while the name field is non-empty. The request is handled by CreateGroupCallback,
 * which receives this activity and the name. The subscription sits in a one-slot DisposableHolder
 * that is released when the activity is destroyed.
 */
package com.brivanix.kuaibao.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivanix.kuaibao.R;

import app.group.ui.CreateGroupCallback;
import d.c.a.http.ApiClient;
import app.data.GroupInfo;
import app.statusbar.StatusBarHelper;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;

import io.reactivex.Observable;

public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {

    public EditText nameEditor;

    /**
     * One slot holds the create request so onDestroy can cancel it.
     */
    public final DisposableHolder loaderManager = new DisposableHolder(1);

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            // The text is taken as typed; the only check on it is the non-empty rule that enables
            // the button.
            String name = nameEditor.getText().toString();
            Observable call = ApiClient.applySchedulers(ApiClient.api.createGroup(new GroupInfo(name)));
            CreateGroupCallback callback = new CreateGroupCallback(this, name);
            call.subscribe(callback);
            // The callback is stored as the slot's disposable, tying the request's lifetime to the
            // activity.
            loaderManager.set(0, callback);
        } else
            super.onClick(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_group_create);
        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.textMain1));
        View doneButton = findViewById(R.id.ok);
        doneButton.setOnClickListener(this);
        nameEditor = (EditText) findViewById(R.id.editor);
        nameEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Enabling follows the current length: clearing the field disables OK again.
                doneButton.setEnabled(editable.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.create_group);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a create request that is still pending when the screen closes.
        loaderManager.disposeAll();
    }
}
