/*
 * Dialog that shows a group name and share code. On the share button it sends a web page link with
 * a title, summary and launcher-icon thumbnail through AppUtils.shareMedia, wrapped in a WeChat
 * webpage object. Callers use show, which packs name, code and a share type into the arguments;
 * onViewCreated reads them back and dismisses the dialog if either string is missing. Share type 0
 * selects group wording and any other value selects care wording; the type is also appended to the
 * link's type parameter.
 */
package app.share2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brivanix.kuaibao.R;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import app.group.ui.CodeInputWatcher;
import app.support.FileLogger;
import app.ui.base.BaseDialogFragment;

import app.util.sys.AppUtils;

public class ShareCodeDialog extends BaseDialogFragment {

    public String name;
    public String code;
    public int shareType;
    public CodeInputWatcher viewHolder;

    /**
     * The value of what becomes the share type; CareCodeFragment passes 1.
     */
    public static void show(FragmentManager fm, String name, String code, int what) {
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("code", code);
        arguments.putInt("what", what);
        ShareCodeDialog dialog = new ShareCodeDialog();
        dialog.setArguments(arguments);
        dialog.show(fm, "sharing");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            name = arguments.getString("name");
            String code = arguments.getString("code");
            shareType = arguments.getInt("what");
            this.code = code;
        }
        // Click listeners and the code view are attached only when both strings are present, so
        // onClick never runs with a null code.
        if (name != null && code != null) {
            view.findViewById(R.id.cancel).setOnClickListener(this);
            view.findViewById(R.id.share).setOnClickListener(this);
            TextView textView = view.findViewById(R.id.name);
            textView.setText(name);
            viewHolder = new CodeInputWatcher(view);
            viewHolder.showCode(code);
        } else {
            // The log line records which of the two arguments was null.
            dismiss();
            FileLogger.debug("ShareCodeFragment", "argument illegal: name=" + name + "; code=" + code);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.share) {
            // The code fills the page path and the share type follows the equals sign; for
            // example, code AB12 with type 1 ends in AB12.html?type=1.
            String url = String.format("https://api.share-service.example/v1/kebo/share/%s.html?type=", code) + shareType;
            String title;
            String text;
            if (shareType == 0) {
                title = getString(R.string.share_group_title);
                text = getString(R.string.share_group_summary, code);
            } else {
                title = getString(R.string.share_care_title);
                text = getString(R.string.share_care_summary, code);
            }
            Context context = getContext();
            // The icon's intrinsic size sets the thumbnail size, so createBitmap needs it to
            // report positive width and height.
            Drawable drawable = context.getDrawable(R.mipmap.ic_launcher);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            // Draw the launcher icon on a white background for the share thumbnail
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xffffffff);
            drawable.draw(canvas);
            AppUtils.shareMedia(new WXWebpageObject(url), title, text, bitmap, null, 0, "webpage");
        } else {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewHolder = null;
    }
}
