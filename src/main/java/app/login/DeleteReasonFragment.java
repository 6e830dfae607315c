/*
 * Lets the user pick one or more of three deletion reasons and then delete the account. Each
 * reason view toggles its selected state and adds or removes its index in reasonForm; the delete
 * button sends that form, and DeleteAccountCallback handles the reply.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import app.data.ReasonList;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;

public class DeleteReasonFragment extends BaseFragment {

    public final ReasonList reasonForm = new ReasonList();
    /**
     * The one slot, index 0, holds the pending deletion request.
     */
    public final DisposableHolder requestQueue = new DisposableHolder(1);
    public View deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.reason1).setOnClickListener(this);
        view.findViewById(R.id.reason2).setOnClickListener(this);
        view.findViewById(R.id.reason3).setOnClickListener(this);
        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete) {
            // While a request occupies slot 0, a second tap sends nothing.
            if (requestQueue.isFree(0)) {
                AuthFailedObserver response = new DeleteAccountCallback(this);
                ApiClient.applySchedulers(ApiClient.api.deleteAccount(reasonForm)).subscribe(response);
                requestQueue.set(0, response);
            }
        } else if (id == R.id.cancel) {
            // Cancel leaves with action 202 and sends no request.
            dispatchResult(202, 0, null);
        } else if (id == R.id.reason1) {
            // Each reason view flips its own selected state and passes its index, 0 to 2, to
            // updateReason.
            v.setSelected(!v.isSelected());
            updateReason(0, v.isSelected());
        } else if (id == R.id.reason2) {
            v.setSelected(!v.isSelected());
            updateReason(1, v.isSelected());
        } else if (id == R.id.reason3) {
            v.setSelected(!v.isSelected());
            updateReason(2, v.isSelected());
        }
    }

    /**
     * The parameter is an Integer, so remove(reason) removes that value from the list rather than
     * the element at that index.
     */
    public final void updateReason(Integer reason, boolean selected) {
        if (selected) {
            // The contains check keeps each reason in the list at most once.
            if (!reasonForm.reason.contains(reason)) {
                reasonForm.reason.add(reason);
            }
        } else {
            reasonForm.reason.remove(reason);
        }
        // Deleting is only possible once at least one reason is chosen
        deleteButton.setEnabled(!reasonForm.reason.isEmpty());
    }
}
