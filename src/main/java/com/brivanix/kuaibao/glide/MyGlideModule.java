package com.brivanix.kuaibao.glide;

import android.content.Context;

import d.b.a.Glide;
import d.b.a.Registry;
import d.b.a.o.v.g_2;
import d.b.a.q.AppGlideModule;

import java.io.InputStream;

public class MyGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(final Context context, final Glide glide, final Registry registry) {
        // Registers a loader that turns g_2 models into an InputStream, so Glide can load those
        // models.
        registry.i(g_2.class, InputStream.class, new d.b.a.n.a.c_2.a());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Only this module's registrations are used, and modules declared in the manifest are
        // skipped.
        return false;
    }
}
