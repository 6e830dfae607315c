/*
 * Base for map fragments that turn group members into marker bitmaps and show each member's speed.
 * Once the view exists, setMembers resets the loaded state and loads an avatar for every member on
 * the map. A member with an avatar URL is fetched through Glide as a circle; a member without one
 * gets a drawn name bitmap framed on the avatar background. Framed bitmaps go to the subclass
 * through setAvatar. The background drawable and its size, set in onViewCreated and cleared in
 * onDestroyView, decide whether members load now or wait in pendingMembers.
 */
package app.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.ui.base.BaseFragment;
import app.im.session.SessionManager;
import app.image.AvatarLoader;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.LocationInfo;
import app.data.UserInfo;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;

import java.util.ArrayList;
import java.util.Locale;

public abstract class MemberAvatarFragment extends BaseFragment {
    public static final int NO_STATE = 0;

    /**
     * Non-null only between onViewCreated and onDestroyView; setMembers uses it as the sign that
     * the view is ready.
     */
    public Drawable avatarBackground;
    /**
     * Intrinsic size of the avatar background, filled in onViewCreated and used as the target size
     * in scaleAvatar.
     */
    public int avatarWidth, avatarHeight;
    public boolean dirty;
    public String pendingKey;
    public GroupInfo pendingMembers;
    public String country;
    public final ArrayList<String> loadedAvatars = new ArrayList<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        avatarBackground = null;
        reset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarBackground = getResources().getDrawable(R.mipmap.bg_avatar, null);
        avatarBackground.setBounds(0, 0,
                avatarWidth = avatarBackground.getIntrinsicWidth(),
                avatarHeight = avatarBackground.getIntrinsicHeight());
        // The country preference only chooses mph or km/h in showSpeed; null falls through to
        // km/h.
        country = AppUtils.getPrefString(ActivityTracker.instance.appContext, "pref_app", "country", null);
    }

    /**
     * With border, a bitmap already at avatar width is enlarged 1.3 times (width 100 becomes 130);
     * without border, any other width is forced to the avatar size. All other bitmaps come back
     * unchanged.
     */
    public Bitmap scaleAvatar(Bitmap bitmap, boolean border) {
        if (border) {
            if (bitmap.getWidth() == avatarWidth) {
                return Bitmap.createScaledBitmap(bitmap, (int) (avatarWidth * 1.3f),
                        (int) (avatarHeight * 1.3f), false);
            }
        } else {
            final int width = bitmap.getWidth();
            if (width != avatarWidth) {
                return Bitmap.createScaledBitmap(bitmap, avatarWidth, avatarHeight, false);
            }
        }
        return bitmap;
    }

    public void loadAvatar(final String uid) {
        final UserInfo info = SessionManager.getUserInfo(uid);
        // No avatar URL means nothing to download, so the member gets a drawn initials avatar
        // straight away.
        if (info.avatar == null || info.avatar.isEmpty()) {
            loadInitialAvatar(uid);
            return;
        }

        final Resources res = getResources();
        // Glide's single-value override sets width and height, so the request asks for a square of
        // 30 dp, 90 px at density 3, before cropping it to a circle.
        final int width = (int) (res.getDisplayMetrics().density * 30);

        final AvatarLoader.SimpleTarget<Bitmap> target = new LoadCallback(this, uid);

        final RequestBuilder<Bitmap> request = (RequestBuilder<Bitmap>) ((RequestBuilder<Bitmap>) Glide.with(getContext())
                .asBitmap().load(info.avatar).override(width)).circleCrop();
        request.into(new AvatarLoader.TargetAdapter<Bitmap>(target));
    }

    // Falls back to a text avatar built from the member's name
    public final void loadInitialAvatar(String uid) {
        String name;
        int background;
        if (UserInfo.currentUid.equals(uid)) {
            name = getString(R.string.me);
            background = 0xFFB272FD;
        } else {
            final UserInfo info = SessionManager.getUserInfo(uid);
            name = SessionManager.getDisplayName(info);

            if (name.isEmpty()) {
                // With no display name, the first two characters of the uid stand in, such as "ab"
                // for "ab123"; a one-character uid is used whole.
                name = uid.substring(0, Math.min(2, uid.length()));
            }

            background = info.avatarColor;
        }

        Bitmap bitmap = AvatarLoader.createBitmap(getContext(), name, 30, background);
        setAvatar(uid, frameAvatar(bitmap));
    }

    /**
     * The output has the background's size; the avatar is centred across and placed 4 dp from the
     * top. For a 120 px background, a 90 px avatar and density 3, it lands at left 15 and top 12.
     */
    public final Bitmap frameAvatar(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(
                avatarBackground.getIntrinsicWidth(),
                avatarBackground.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Canvas canvas = new Canvas(output);
        avatarBackground.draw(canvas);

        final int width = bitmap.getWidth(),
                height = bitmap.getHeight();

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        int left = (output.getWidth() - width) / 2,
                top = (int) (metrics.density * 4);

        Rect dstRect = new Rect(left, top, left + width, top + height),
                srcRect = new Rect(0, 0, width, height);

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return output;
    }

    public void reset() {
        dirty = false;
        loadedAvatars.clear();
    }

    /**
     * Before onViewCreated the group is only stored in pendingMembers and no avatar loads.
     * Afterwards, members not on the map are skipped.
     */
    public void setMembers(GroupInfo group) {
        if (avatarBackground != null) {
            reset();
            for (GroupMember member : group.members) {
                if (member.isOnMap()) {
                    loadAvatar(member.uid);
                }
            }
        } else {
            pendingMembers = group;
        }
    }


    /**
     * Acts only on a ViewGroup holding tv_move. Speed is rounded to the nearest whole number: 0.4
     * becomes 0 and shows the stopped icon with no text.
     */
    public void showSpeed(View view, float speed) {
        if (view instanceof ViewGroup) {

            TextView tvMove = view.findViewById(R.id.tv_move);
            tvMove.setVisibility(View.VISIBLE);
            float density = getResources().getDisplayMetrics().density;
            int iSpeed = (int) (speed + 0.5f);
            int resId;
            if (iSpeed <= 0) {
                resId = R.mipmap.ico_state_cease;
                tvMove.setPadding((int) (density * 12), 0, 0, 0);
                tvMove.setText("");
                tvMove.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

            } else {
                tvMove.setPadding((int) (density * 11), 0, (int) (density * 11), 0);
                // Either spelling of the United States in the country preference switches to mph,
                // computed from the raw speed: 16 gives 9.94 plus 0.5, shown as 10 mph.
                if (!TextUtils.isEmpty(country) && (country.contains("美国") || country.contains("United States"))) {
                    int speedMile = (int) (0.6214 * speed + 0.5);
                    tvMove.setText(String.format(Locale.ROOT, "%d mph", speedMile));
                    // The icon threshold is still the rounded km/h value, so 8 km/h counts as
                    // driving here but as walking in the km/h branch.
                    resId = iSpeed <= 6 ? R.mipmap.ico_state_walking : R.mipmap.ico_state_driving;
                    tvMove.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                } else {
                    tvMove.setText(String.format(Locale.ROOT, "%d km/h", iSpeed));
                    resId = iSpeed <= 10 ? R.mipmap.ico_state_walking : R.mipmap.ico_state_driving;
                    tvMove.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                }
            }


            TextView tvStatue = view.findViewById(R.id.tv_vitrus);
            tvStatue.setVisibility(View.GONE);
        }
    }

    /**
     * Receives each member's finished marker bitmap, keyed by uid, from loadInitialAvatar.
     */
    public abstract void setAvatar(String uid, Bitmap bitmap);

    public abstract boolean onTouchMapEvent(MotionEvent event);

    public abstract boolean onSiteSelected(String key, LocationInfo info);

    public abstract void onMemberClick(String uid);

    public abstract void onMemberRemoved(String uid);

    public abstract void removeMember(String uid);

    public abstract void refreshMap();

    /**
     * The load target of one member's avatar: the fragment and the member's uid.
     */
    public static class LoadCallback implements AvatarLoader.SimpleTarget<Bitmap> {
        public final MemberAvatarFragment fragment;
        public final String key;

        public LoadCallback(MemberAvatarFragment fragment, String key) {
            this.fragment = fragment;
            this.key = key;
        }
    }
}
