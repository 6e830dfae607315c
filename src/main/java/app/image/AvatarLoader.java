/*
 * Produces avatar images for ImageViews: a user with an avatar URL gets it loaded through Glide
 * with a circle crop, and a user without one gets a generated colored circle with one or two
 * characters of their name drawn on it in white. Generated bitmaps, and labeled resource drawables
 * from getCachedBitmap, share one process-wide LruCache bounded by bytes, which initCache creates
 * lazily; every cache access calls initCache first. TargetAdapter passes Glide's bitmap results to
 * MemberAvatarFragment and calls its loadInitialAvatar when a load fails.
 */
package app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.ImageView;

import app.data.UserInfo;
import app.im.session.SessionManager;
import app.map.MemberAvatarFragment;
import app.support.FileLogger;

import com.brivanix.kuaibao.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class AvatarLoader {
    /**
     * Null until initCache runs; holds both the initials bitmaps and the labeled drawables, told
     * apart by key format.
     */
    public static LruCache<String, Bitmap> bitmapCache;

    /**
     * paddingDp is the bitmap's side, and the circle fills it, with text at half that value in sp:
     * 40 dp at density 2 gives an 80 by 80 pixel bitmap with 20 sp text. The circle must be drawn
     * before drawText, because drawText turns the shared paint white.
     */
    public static Bitmap createBitmap(Context context, String text, int paddingDp, int color) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float paddingPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                paddingDp,
                metrics);

        int sizePixel = (int) paddingPixel;
        Bitmap bitmap = Bitmap.createBitmap(sizePixel, sizePixel, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);
        //draw circle
        paint.setColor(color);
        canvas.drawOval(0, 0, paddingPixel, paddingPixel, paint);

        //draw text
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                paddingDp / 2f,
                metrics));
        drawText(canvas, paddingPixel, paddingPixel, text, paint);

        return bitmap;
    }

    /**
     * Draws the drawable at its intrinsic size with the string resource cacheKey centered on it in
     * white at 12 sp, only on a cache miss. Repeat calls with the same pair return the same shared
     * Bitmap, so callers must not alter or recycle it.
     */
    public static Bitmap getCachedBitmap(Context c, int cacheKey, int drawableId) {
        initCache(c);
        Resources res = c.getResources();
        String text = c.getString(cacheKey);
        // Keys hold both ids and a dash, so they never collide with the initials keys in the same
        // cache, which hold a '#' that an id key never contains.
        String key = cacheKey + "-" + drawableId;

        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            Drawable drawable = c.getDrawable(drawableId);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            drawable.setBounds(0, 0, width, height);
            bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);

            float size = 12;

            float textSize = res.getDisplayMetrics().scaledDensity * size;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);

            drawText(canvas, width, height, text, paint);

            bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Overwrites the paint color with white, then centers the text using font metrics, since
     * ascent is negative and y is a baseline. Height 80, ascent -16 and descent 4 give a text
     * height of 20 and y = 30 + 20 - 4 = 46.
     */
    public static void drawText(Canvas canvas, float width, float height, String text, Paint paint) {
        paint.setColor(Color.WHITE);
        float x = (width - paint.measureText(text)) / 2;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float y = (height - textHeight) / 2 + textHeight - metrics.descent;
        canvas.drawText(text, x, y, paint);
    }

    /**
     * A null info shows the divider color. A non-null URL goes to Glide, with that color as its
     * placeholder. Otherwise an initials circle is shown, or null, which clears the view, when the
     * name yields no characters.
     */
    public static void loadAvatar(final ImageView iv, final UserInfo info) {
        if (info == null) {
            FileLogger.debug("MyImageLoader", "loadAvatar info null");
            iv.setImageResource(R.color.divider);
            return;
        }
        FileLogger.debug("MyImageLoader", "loadAvatar avatar=" + info.avatar);
        if (info.avatar != null) {
            RequestBuilder builder = Glide.with(iv)
                    .load(info.avatar)
                    .placeholder(R.color.divider);
            ((RequestBuilder) builder.circleCrop()).into(iv);

        } else {

            String name;
            if (UserInfo.currentUid.equals(info.uid)) {
                name = iv.getContext().getString(R.string.me);
            } else {
                name = SessionManager.getDisplayName(info);
            }
            // 0 means no color yet; storing the pick on info keeps the same color, and so the same
            // cache key, for later calls with that object.
            if (info.avatarColor == 0) {
                // generate a color
                info.avatarColor = SessionManager.avatarColors[(int) (System.nanoTime() % 3)];
            }

            int color = info.avatarColor;

            String shortName = "";
            // A name whose first character is below 128 keeps up to two leading characters, so Bob
            // gives Bo. Any other name keeps only its last character.
            if (name != null && !name.isEmpty()) {
                if (name.charAt(0) < 128)
                    shortName = name.substring(0, Math.min(2, name.length()));
                else {
                    int length = name.length();
                    shortName = name.substring(length - 1, length);
                }
            }
            Bitmap bitmap = null;
            if (!shortName.isEmpty()) {
                initCache(iv.getContext());
                // Text and color together form the key, so the same initials in two colors are
                // cached as two bitmaps.
                String key = shortName + "#" + color;
                bitmap = bitmapCache.get(key);
                if (bitmap == null) {
                    bitmap = createBitmap(iv.getContext(), shortName, 40, color);
                    bitmapCache.put(key, bitmap);
                }
            }
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * If the lookup yields null, loadAvatar shows the divider color.
     */
    public static void loadAvatarById(final ImageView iv, final String uid) {
        UserInfo info = SessionManager.getUserInfo(uid);
        loadAvatar(iv, info);
    }

    /**
     * The null check is repeated inside the lock, so two racing first calls build only one cache.
     * The budget is the memory class in MB divided by 16, held between 1 and 16 MB: 256 gives 16,
     * 128 gives 8, 8 gives 1 and 512 is capped at 16.
     */
    public static void initCache(Context c) {
        if (bitmapCache == null) {
            synchronized (AvatarLoader.class) {
                if (bitmapCache == null) {
                    ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
                    int memoryClass = activityManager.getMemoryClass();
                    memoryClass /= 16;
                    if (memoryClass > 16)
                        memoryClass = 16;
                    if (memoryClass == 0)
                        memoryClass = 1;

                    bitmapCache = new MemoryCache(memoryClass * 1024 * 1024);
                }
            }
        }
    }

    /**
     * Hands loaded bitmaps and load failures to the member avatar callback.
     */
    public static class TargetAdapter<T> extends CustomTarget<T> {
        /**
         * Must be a MemberAvatarFragment.LoadCallback, because both callbacks cast it to that
         * type.
         */
        public final SimpleTarget<T> holder;

        public TargetAdapter(SimpleTarget<T> holder) {
            this.holder = holder;
        }

        /**
         * The resource is cast to Bitmap, so this adapter works only for Bitmap loads.
         */
        @Override
        public void onResourceReady(T resource, Transition<? super T> transition) {
            MemberAvatarFragment.LoadCallback callback = (MemberAvatarFragment.LoadCallback) holder;
            Bitmap bitmap = (Bitmap) resource;
            MemberAvatarFragment fragment = callback.fragment;
            String key = callback.key;
            fragment.setAvatar(key, fragment.frameAvatar(bitmap));
        }

        @Override
        public void onLoadFailed(Drawable placeholder) {
            MemberAvatarFragment.LoadCallback callback = (MemberAvatarFragment.LoadCallback) holder;
            MemberAvatarFragment fragment = callback.fragment;
            String key = callback.key;
            fragment.loadInitialAvatar(key);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // nothing to release when the load is cleared
        }
    }

    /**
     * Declares no methods and only types the holder.
     */
    public interface SimpleTarget<T> {
    }
}
