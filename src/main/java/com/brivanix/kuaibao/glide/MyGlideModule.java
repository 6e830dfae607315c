package com.brivanix.kuaibao.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(final Context context, final Glide glide, final Registry registry) {
        // Registers a loader that turns GlideUrl models into an InputStream through OkHttp, so
        // Glide can load those models.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Only this module's registrations are used, and modules declared in the manifest are
        // skipped.
        return false;
    }
}
