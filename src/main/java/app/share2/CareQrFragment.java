/*
 * Renders a QR code for a care link built from the current user's id and the group id in the
 * arguments, and shows the group title above it. It also enlarges nothing but shrinks the second
 * part of the scan hint, and reveals a manual-entry tip only when debugging is enabled.
 */
package app.share2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;

import app.util.support.Constants;

import app.data.UserInfo;

public class CareQrFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_qr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        String groupName;
        String groupId;
        if (arguments != null) {
            groupName = arguments.getString("name");
            groupId = arguments.getString("uid");
        } else {
            // Without arguments both values fall back to empty strings, so the link carries an
            // empty group id.
            groupId = "";
            groupName = "";
        }
        TextView textView = view.findViewById(R.id.group_title);
        textView.setText(groupName);

        ImageView qrImage = view.findViewById(R.id.qr_image);
        // The QR bitmap is 200dp square in pixels, for example 600 by 600 at density 3.0.
        int qrSize = (int) (getResources().getDisplayMetrics().density * 200);
        String content = "kuaibao://care?userId=" + UserInfo.currentUid + "&groupId=" + groupId;
        Bitmap image = e.a.p.a.qrBitmap(content, qrSize, qrSize);
        qrImage.setImageBitmap(image);
        TextView tips = view.findViewById(R.id.tips);
        String tipsStr = getString(R.string.tips_scan_care_code);
        int index = tipsStr.indexOf('\n');
        // Text after the first line break is drawn at 14sp
        if (index != -1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(tipsStr);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()));
            // The span starts one past the break, so the break keeps the default size; a hint with
            // no break is never set here and keeps the layout's text.
            builder.setSpan(sizeSpan, index + 1, tipsStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tips.setText(builder);
        }
        // Otherwise the manual tip keeps the visibility given in the layout.
        if (Constants.debugEnabled) {
            view.findViewById(R.id.tips_manual).setVisibility(View.VISIBLE);
        }
    }
}
