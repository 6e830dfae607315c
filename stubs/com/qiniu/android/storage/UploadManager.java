/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android.storage.UploadManager): a form upload
 * (fields token, key, file) of a file or byte array to the configured upload host, on a thread of
 * its own; the handler gets the host's JSON answer.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {

    private final Configuration config;
    private final OkHttpClient client;

    public UploadManager(Configuration config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(RequestBody.create(file, MediaType.parse(mime(options))), file.getName(), key, token, handler, options);
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(RequestBody.create(data, MediaType.parse(mime(options))), "data", key, token, handler, options);
    }

    private static String mime(UploadOptions options) {
        return options == null ? "application/octet-stream" : options.mimeType;
    }

    private void upload(RequestBody fileBody, String fileName, String key, String token,
                        UpCompletionHandler handler, UploadOptions options) {
        new Thread(() -> {
            if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                handler.complete(key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
                return;
            }
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", token == null ? "" : token);
            if (key != null) {
                form.addFormDataPart("key", key);
            }
            if (options != null) {
                for (Map.Entry<String, String> param : options.params.entrySet()) {
                    form.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            form.addFormDataPart("file", fileName, fileBody);
            Request request = new Request.Builder().url(config.upHost() + "/").post(form.build()).build();
            try (Response response = client.newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    handler.complete(key, new ResponseInfo(response.code(), text), null);
                    return;
                }
                if (options != null && options.progressHandler != null) {
                    options.progressHandler.progress(key, 1.0);
                }
                handler.complete(key, new ResponseInfo(response.code(), null), new JSONObject(text));
            } catch (Exception e) {
                handler.complete(key, new ResponseInfo(-1, e.toString()), null);
            }
        }, "qiniu-upload").start();
    }
}
