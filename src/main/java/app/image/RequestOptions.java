/*
 * A final subclass of Glide's RequestOptions that re-declares its chainable methods to return this
 * type, casting each parent result. RequestManager.setRequestOptions converts any plain
 * RequestOptions into one of these through withOptions, so options passed on to the manager's
 * parent are of this class.
 */
package app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public final class RequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (RequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * The same call as apply under another name: copies the options set on the argument onto this
     * instance and returns it. RequestManager calls it on a fresh instance.
     */
    public RequestOptions withOptions(BaseRequestOptions<?> options) {
        return (RequestOptions) super.apply(options);
    }

    @Override
    public RequestOptions apply(BaseRequestOptions<?> options) {
        return (RequestOptions) super.apply(options);
    }

    @Override
    public RequestOptions autoClone() {
        // After autoClone and lock, Glide applies later changes to a copy, so the locked instance
        // keeps its values.
        return (RequestOptions) super.autoClone();
    }

    @Override
    public RequestOptions clone() {
        // Copies through BaseRequestOptions.clone, so the copy gets the same RequestOptions
        // cast as every other override.
        return (RequestOptions) super.clone();
    }

    @Override
    public RequestOptions decode(Class<?> clazz) {
        return (RequestOptions) super.decode(clazz);
    }

    /**
     * Controls which data Glide writes to and reads from its disk cache for this request.
     */
    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy transformation) {
        return (RequestOptions) super.downsample(transformation);
    }

    /**
     * Takes a drawable resource id that is shown when the load fails.
     */
    @Override
    public RequestOptions error(int value) {
        return (RequestOptions) super.error(value);
    }

    @Override
    public RequestOptions lock() {
        // Sets the locked flag and returns this same instance.
        return (RequestOptions) super.lock();
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return (RequestOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (RequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return (RequestOptions) super.optionalFitCenter();
    }

    /**
     * No single-size override is re-declared here, so override(int) still returns the parent type.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return (RequestOptions) super.override(width, height);
    }

    @Override
    public RequestOptions placeholder(int value) {
        return (RequestOptions) super.placeholder(value);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return (RequestOptions) super.priority(priority);
    }

    @Override
    public <Y> RequestOptions set(Option<Y> option, Y value) {
        return (RequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions signature(Key transformation) {
        return (RequestOptions) super.signature(transformation);
    }

    /**
     * Only the memory cache is skipped; diskCacheStrategy sets disk caching separately.
     */
    @Override
    public RequestOptions skipMemoryCache(boolean flag) {
        return (RequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public RequestOptions transform(Transformation<Bitmap> transformation) {
        // A required transformation, as the parent's transform applies it.
        return (RequestOptions) super.transform(transformation);
    }
}
