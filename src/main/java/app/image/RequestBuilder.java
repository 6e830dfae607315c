/*
 * Subclasses Glide's RequestBuilder to re-declare its chainable methods with this subclass as the
 * return type, so a chain that starts here keeps the type without casts at call sites. Most
 * overrides call the parent and cast its result. That cast relies on the parent returning this
 * builder or a clone of it, and clone keeps the runtime class.
 */
package app.image;

import android.content.Context;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class RequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * RequestManager.as builds its builders through this constructor, which is how builders from
     * that manager come to be of this type.
     */
    public RequestBuilder(Glide glide, com.bumptech.glide.RequestManager manager,
                          Class<TranscodeType> transcodeClass, Context context) {
        super(glide, manager, transcodeClass, context);
    }

    @Override
    public RequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (RequestBuilder) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> value) {
        // Adds to the listeners already set, where Glide's listener(...) replaces them.
        return (RequestBuilder) super.addListener(value);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        // Merges options into this builder; values set in options replace ones set earlier here.
        return (RequestBuilder) super.apply(options);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return (RequestBuilder) super.load(resourceId);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object value) {
        // load(Object) and load(String) both take the parent's generic path, so any model type takes the same path.
        return (RequestBuilder) super.load(value);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String model) {
        return (RequestBuilder) super.load(model);
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        // The clone gets its own copy of the request options, so later calls on it leave this
        // builder unchanged.
        return (RequestBuilder) super.clone();
    }

    public RequestBuilder<TranscodeType> withPriority(int value) {
        // Same call as placeholder(int), but declared to return RequestBuilder, so callers need no cast.
        return (RequestBuilder) super.placeholder(value);
    }

    @Override
    public RequestBuilder<TranscodeType> centerCrop() {
        // Always applies the fixed pair DownsampleStrategy.CENTER_OUTSIDE and a new CenterCrop; nothing from the caller
        // changes it.
        return (RequestBuilder) super.centerCrop();
    }

    @Override
    public RequestBuilder<TranscodeType> circleCrop() {
        return (RequestBuilder) super.circleCrop();
    }

    @Override
    public RequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (RequestBuilder) super.decode(clazz);
    }

    @Override
    public RequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public RequestBuilder<TranscodeType> downsample(DownsampleStrategy transformation) {
        return (RequestBuilder) super.downsample(transformation);
    }

    @Override
    public RequestBuilder<TranscodeType> error(int value) {
        return (RequestBuilder) super.error(value);
    }

    @Override
    public RequestBuilder<TranscodeType> lock() {
        // Sets the locked flag and returns this builder itself.
        return (RequestBuilder) super.lock();
    }

    @Override
    public RequestBuilder<TranscodeType> optionalCenterCrop() {
        return (RequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public RequestBuilder<TranscodeType> optionalCenterInside() {
        return (RequestBuilder) super.optionalCenterInside();
    }

    @Override
    public RequestBuilder<TranscodeType> optionalFitCenter() {
        return (RequestBuilder) super.optionalFitCenter();
    }

    /**
     * Calls this class's two-argument override rather than super's, so any change to that method
     * applies here too.
     */
    @Override
    public RequestBuilder<TranscodeType> override(int size) {
        // Square size: override(64) is the same as override(64, 64).
        return (RequestBuilder) override(size, size);
    }

    @Override
    public RequestBuilder<TranscodeType> override(int width, int height) {
        return (RequestBuilder) super.override(width, height);
    }

    @Override
    public RequestBuilder<TranscodeType> placeholder(int value) {
        return (RequestBuilder) super.placeholder(value);
    }

    @Override
    public RequestBuilder<TranscodeType> priority(Priority priority) {
        return (RequestBuilder) super.priority(priority);
    }

    /**
     * Stores value under option, replacing any earlier value for the same option.
     */
    @Override
    public <Y> RequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (RequestBuilder) super.set(option, value);
    }

    @Override
    public RequestBuilder<TranscodeType> signature(Key transformation) {
        return (RequestBuilder) super.signature(transformation);
    }

    @Override
    public RequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        // Only the memory cache is skipped; disk caching still follows diskCacheStrategy.
        return (RequestBuilder) super.skipMemoryCache(flag);
    }

    @Override
    public RequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (RequestBuilder) super.transform(transformation);
    }
}
