/*
 * Builds a WeChat SendMessageToWX request from a media object, title, description and scene, and
 * sends it through the given IWXAPI. A supplied thumbnail is used directly. Otherwise, if an image
 * URL is given, the image is downloaded with Glide, scaled into a thumbnail and saved as a JPEG to
 * a local path. That file becomes a WXImageObject when no media object was passed. With neither a
 * thumbnail nor a URL, the request goes out without a thumbnail. The download branch blocks, so
 * run belongs on a background thread.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import com.bumptech.glide.Glide;

import app.util.sys.AppUtils;
import app.support.FileLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WeChatShareTask implements Runnable {

    public final WXMediaMessage.IMediaObject mediaObject;
    public final String title;
    public final String description;
    public final String transactionPrefix;
    public final int scene;
    public final Bitmap thumbnail;
    public final IWXAPI api;
    public final String imageUrl;
    public final Context context;

    public WeChatShareTask(WXMediaMessage.IMediaObject mediaObject, String title, String description, String transactionPrefix,
                int scene, Bitmap thumbnail, IWXAPI api, String imageUrl, Context context) {
    
        this.mediaObject = mediaObject;
        this.title = title;
        this.description = description;
        this.transactionPrefix = transactionPrefix;
        this.scene = scene;
        this.thumbnail = thumbnail;
        this.api = api;
        this.imageUrl = imageUrl;
        this.context = context;

    }

    @Override
    public void run() {

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is the prefix followed by the current millisecond count, so requests made in
        // different milliseconds get different ids.
        req.transaction = transactionPrefix + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;

        if (thumbnail != null) {
            msg.setThumbImage(thumbnail);
            api.sendReq(req);
        } else if (imageUrl != null) {

            FileOutputStream outputStream = null;
            // The path is derived from the URL by AppUtils and computed before the try block so
            // that the catch blocks can log it.
            String imgFilePath = AppUtils.getPictureFilePath(context, imageUrl);
            try {

                Bitmap bitmap = Glide
                                .with(context)
                                .asBitmap()
                                .load(imageUrl)
                                .submit()
                                .get();
                // With filter false the scaling is unfiltered, and the aspect ratio is ignored, so
                // a 300×150 image is squashed to 150×150.
                msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, false));

                //更改分享的图片
                outputStream = new FileOutputStream(imgFilePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                // When a media object was supplied, it is kept and the download serves only as the
                // thumbnail, though the file is still written.
                if (mediaObject == null) {
                    //用本地链接,不用云端地址
                    WXImageObject wxImageObject = new WXImageObject();
                    wxImageObject.imagePath = imgFilePath;
                    // req already refers to this same msg, so replacing its mediaObject here still
                    // reaches the request.
                    msg.mediaObject = wxImageObject;
                }

                // The request is sent only after the file was written; any exception above skips
                // sending, so nothing is shared.
                api.sendReq(req);

            } catch (FileNotFoundException e) {
                FileLogger.debug("ShareManager", "WX save image failed path=" + imgFilePath);
                e.printStackTrace();
            } catch (Exception e) {
                FileLogger.debugWithThrowable("ShareManager", "WX download image failed path=" + imgFilePath, e);
                e.printStackTrace();
            } finally {

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        } else {
            // Neither a thumbnail nor a URL was given, so the message goes out with only the
            // supplied media object, title and description.
            api.sendReq(req);
        }
    }
}
