/*
 * Shows a fixed tips layout: it inflates fragment_vip_tips without attaching it to the container
 * and adds no behaviour.
 */
package app.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;

public class VipTipsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip_tips, container, false);
    }
}
