package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;

/**
 * First page of deleting the account: tells what is lost. Next reports (201, 0) so the activity
 * shows the reasons page; Cancel reports (201, 1), back to the main screen.
 */
public class AccountHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            dispatchResult(201, 0, null);
        } else if (id == R.id.cancel) {
            dispatchResult(201, 1, null);
        }
    }
}
