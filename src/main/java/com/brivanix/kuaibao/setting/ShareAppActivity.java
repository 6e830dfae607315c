/*
 * Shares a WeChat mini-program card to a chat. Tapping the share button decodes a thumbnail and
 * checks that WeChat is installed. It then fills a WXMiniProgramObject with the page path and
 * type, compresses the thumbnail into the message and sends it through IWXAPI. The back button
 * goes to BaseActivity.
 */
package com.brivanix.kuaibao.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.shared.global.app.AppGlobals;
import app.core.shared.ui.BaseActivity;
import app.core.shared.util.CommonUtils;
import app.core.shared.wechat.WeChatUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareAppActivity extends BaseActivity {
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share) {
            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel. Equal density values of 1 turn off density
            // scaling, so the bitmap keeps the image's own pixel size.
            scaleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            scaleOptions.inTargetDensity = 1;
            scaleOptions.inDensity = 1;
            Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.applets_share, scaleOptions);
            String title = getString(R.string.applets_share_title);
            String APP_ID = "YOUR_WECHAT_APP_ID"; //填应用AppId
            IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
            // When WeChat is missing, this stops before any message is built and shows share_no_wx
            // instead.
            if (!api.isWXAppInstalled()) {
                CommonUtils.showMessage(AppGlobals.application.getResources().getString(R.string.share_no_wx), 1);
                return;
            }
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "www.share-app.example"; // 兼容低版本的网页链接
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            miniProgramObj.path = "pages/index/index";            //小程序页面路径
            miniProgramObj.miniprogramType = 0;//正式版:0，测试版:1，体验版:2
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            // The thumbnail travels as full-quality JPEG bytes in thumbData.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            rawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            msg.thumbData = out.toByteArray();
            msg.title = title;  //小程序消息title
            try {
                // Closing a ByteArrayOutputStream has no effect, so the bytes already taken stay
                // valid.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WeChatUtils.buildTransaction("MiniProgra");
            req.message = msg;
            // WXSceneSession sends the card to a chat conversation rather than to moments or
            // favorites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_app);
    }
}
