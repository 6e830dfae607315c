/*
 * Shares the app as a mini program through AppUtils.shareMedia. Tapping share decodes a
 * preview image, picks the title from string resources and fills a WXMiniProgramObject with fixed
 * values.
 */
package com.brivanix.kuaibao.ssn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import app.ui.base.BaseActivity;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;

public class ShareAppActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_app);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_app);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // inDensity and inTargetDensity are equal, so the decoder does not scale the image for
            // the screen density.
            options.inTargetDensity = 1;
            options.inDensity = 1;
            // The English image is used when ChatHelper.isEnglishLanguage() is true; otherwise the
            // Chinese one is used.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), ChatHelper.isEnglishLanguage() ? R.mipmap.applets_share : R.mipmap.applets_share_zh,
                    options);
            String share_title = getString(R.string.applets_share_title);
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "www.app.example";
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
            miniProgramObj.path = "pages/index/index";
            miniProgramObj.miniprogramType = 0;

            AppUtils.shareMedia(miniProgramObj, share_title, null, bmp, null, 0, "mini");

        } else {
            super.onClick(v);
        }
    }
}
