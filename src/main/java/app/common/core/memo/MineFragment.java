package app.common.core.memo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.permit.PermListActivity;
import com.brivanix.kuaibao.setting.AboutActivity;
import com.brivanix.kuaibao.setting.PrivacyActivity;
import com.brivanix.kuaibao.user.InfoEditActivity;
import com.brivanix.kuaibao.user.ProfileActivity;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.im.session.SessionManager;
import app.ui.base.BaseFragment;
import core.chat.ChatHelper;

/**
 * The "Mine" tab: the user's name (it opens the profile edit: name, birthday, avatar) and the entries
 * to the own profile, the permission list, privacy (where the account is deleted), about, and log out.
 */
public class MineFragment extends BaseFragment {
    public TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = view.findViewById(R.id.mine_name);
        nameView.setOnClickListener(this);
        view.findViewById(R.id.mine_profile).setOnClickListener(this);
        view.findViewById(R.id.mine_permission).setOnClickListener(this);
        view.findViewById(R.id.mine_privacy).setOnClickListener(this);
        view.findViewById(R.id.mine_about).setOnClickListener(this);
        view.findViewById(R.id.mine_logout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserInfo.currentUid.isEmpty()) {
            UserInfo user = SessionManager.getUserInfo(UserInfo.currentUid);
            nameView.setText(user.name == null ? UserInfo.currentUid : user.name);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_profile) {
            startActivity(new Intent(getActivity(), ProfileActivity.class));
        } else if (id == R.id.mine_name) {
            startActivity(new Intent(getActivity(), InfoEditActivity.class));
        } else if (id == R.id.mine_permission) {
            startActivity(new Intent(getActivity(), PermListActivity.class));
        } else if (id == R.id.mine_privacy) {
            startActivity(new Intent(getActivity(), PrivacyActivity.class));
        } else if (id == R.id.mine_about) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (id == R.id.mine_logout) {
            ChatHelper.logout();
            EventBus.instance.dispatch(new BusEvent(13));
        } else {
            super.onClick(v);
        }
    }
}
