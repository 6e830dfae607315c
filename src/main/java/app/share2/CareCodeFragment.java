/*
 * Shows a group's share code and opens a share dialog for it. The code is fetched in onResume and
 * cached in shareCode, so later resumes skip the request and a recreated view shows the code
 * again. The group name and id come from the fragment arguments. The pending request sits in a
 * one-slot holder that onDestroy disposes, and viewHolder is cleared with the view so a late
 * result is dropped.
 */
package app.share2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.group.ui.CodeInputWatcher;
import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;

import app.data.AutoCareSetting;
import app.model.CodeResult;

import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import io.reactivex.Observable;

public class CareCodeFragment extends BaseFragment {

    public String groupId;
    public String groupName = "";
    public String shareCode;
    /**
     * Slot 0 holds the invite request so onDestroy can dispose it.
     */
    public final DisposableHolder requests = new DisposableHolder(1);
    public CodeInputWatcher viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupName = arguments.getString("name");
            groupId = arguments.getString("uid");
        } else {
            // With no arguments the id is empty rather than null, so onResume still sends a
            // request.
            groupId = "";
        }
        TextView viewById = view.findViewById(R.id.group_title);
        viewById.setText(groupName);
        viewHolder = new CodeInputWatcher(view);
        // A code fetched before the view was recreated is shown at once instead of waiting for a
        // new request.
        if (shareCode != null) {
            viewHolder.showCode(shareCode);
        }
        view.findViewById(R.id.share_code).setOnClickListener(this);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks before the code arrives do nothing; type 1 makes the dialog use the care title
        // and summary.
        if (id == R.id.share_code && shareCode != null) {
            ShareCodeDialog.show(getParentFragmentManager(), groupName, shareCode, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String groupUid = groupId;
        if (groupUid != null && shareCode == null) {
            Observable apiCall = ApiClient.applySchedulers(ApiClient.api.inviteToGroup(groupUid, new AutoCareSetting(true)));
            AuthFailedObserver callback = new AuthFailedObserver() {
                @Override
                public void onResult(int what, Object o) {
                    CodeResult result = (CodeResult) o;
                    // If the view is gone the result is discarded, shareCode stays null and the
                    // next resume asks again.
                    if (result != null && viewHolder != null) {
                        viewHolder.showCode(result.code);
                        shareCode = result.code;
                    }
                }
            };
            apiCall.subscribe(callback);
            requests.set(0, callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requests.disposeAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewHolder = null;
    }
}
