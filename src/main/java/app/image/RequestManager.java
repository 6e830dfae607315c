package app.image;

import android.content.Context;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class RequestManager extends com.bumptech.glide.RequestManager {

    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }


    /**
     * RequestOptions instances pass through unchanged, so the parent always receives a
     * RequestOptions.
     */
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof RequestOptions) {

            super.setRequestOptions(options);
        } else {
            // plain options are copied into a RequestOptions before being applied

            super.setRequestOptions(new RequestOptions().withOptions(options));
        }
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resClass) {
        // Every builder this manager creates is a RequestBuilder, which the casts in asBitmap,
        // asDrawable, asFile and both loads depend on.
        return new RequestBuilder<>(
                glide, this, resClass, context);
    }

    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        return (RequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public RequestBuilder<Drawable> asDrawable() {
        return (RequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public RequestBuilder<File> asFile() {
        return (RequestBuilder<File>) super.asFile();
    }

    @Override
    public RequestBuilder<Drawable> load(Integer resId) {
        return (RequestBuilder<Drawable>) asDrawable().load(resId);
    }

    @Override
    public RequestBuilder<Drawable> load(String url) {
        // Like load(Integer), starts from the builder returned by asDrawable.
        return (RequestBuilder<Drawable>) asDrawable().load(url);
    }
}
