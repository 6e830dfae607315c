/*
 * Hosts PermissionFragment with no layout of its own, for the list of scenes passed as the
 * serializable "data" extra. When the fragment reports action 500, its object is returned as
 * "data" with RESULT_OK and the activity closes. Without the extra the activity finishes at once.
 */
package com.brivanix.kuaibao.permit;

import android.content.Intent;
import android.os.Bundle;

import app.permission.PermissionFragment;
import app.ui.base.ResultListener;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.List;

public class PermissionActivity extends FragmentActivity implements ResultListener {
    @Override
    public void onResult(int action, int arg1, Object obj) {
        if (action == 500) {
            // obj must be Serializable or null, or this cast throws.
            setResult(RESULT_OK, new Intent().putExtra("data", (Serializable)obj));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List scenes = (List) getIntent().getSerializableExtra("data");
        if (scenes != null) {
            PermissionFragment.show(getSupportFragmentManager(), scenes, 0);
        }else{
            finish();
        }
    }
}
