/*
 * Shows a full-screen swipeable guide of images taken from the fragment arguments, one image per
 * page. onCreateView builds a bare ViewPager, onViewCreated reads the "data" image ids and the
 * "type" flag and attaches an ImagePagerAdapter, and every page image reports taps back to this
 * fragment's onClick. A tap moves to the next page, and a tap on the last page ends the guide by
 * dispatching a result.
 */
package app.guide;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.support.FileLogger;
import app.ui.base.BaseFragment;

public class GuideFragment extends BaseFragment {
    /**
     * Set only once an adapter is attached and cleared in onDestroyView, so it is null before
     * setup, after teardown, and whenever no image list was given.
     */
    public ViewPager viewPager;

    public int[] imageIds;
    /**
     * Overwritten by getBoolean("type") whenever arguments exist, which yields false if that key
     * is absent; true keeps the window background and aligns images at the top.
     */
    public boolean useDefaultBackground = true;

    public static final int DEFAULT_CODE = 0;

    @Override
    public void onClick(View v) {
        // The tag is the page position set in instantiateItem; views without an Integer tag are
        // ignored.
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            FileLogger.debug("GuideFragment", "current page=" + tag.toString());
            Integer position = (Integer) tag;
            // With three images, a tap on position 2 dispatches the result, while a tap on
            // position 0 moves the pager to position 1.
            if (position == imageIds.length - 1) {
                dispatchResult(106, 0, null);
            } else {
                viewPager.setCurrentItem(position + 1);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout is inflated; the pager itself is the whole view, and onViewCreated casts it
        // back.
        ViewPager viewPager = new ViewPager(inflater.getContext());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            imageIds = bundle.getIntArray("data");
            useDefaultBackground = bundle.getBoolean("type");
        }

        // Without an image list the pager keeps no adapter and shows nothing.
        if (imageIds == null) {
            Log.w("GuideFragment", "illegal argument, image list is null");
            return;
        }
        viewPager = (ViewPager)view;
        // The fragment itself is passed as the click listener for every page.
        viewPager.setAdapter(new ImagePagerAdapter(this, imageIds, useDefaultBackground));
        if (!useDefaultBackground) {
            viewPager.setBackgroundColor(0xFF313131);
        }
    }

    public static class ImagePagerAdapter extends PagerAdapter {
        public final int[] imageResIds;
        public final View.OnClickListener clickListener;
        public final boolean fitStart;

        /**
         * fitStart true aligns each image at the top of its page; false centers it.
         */
        public ImagePagerAdapter(View.OnClickListener listener, int[] resIds, boolean fitStart) {
            clickListener = listener;
            imageResIds = resIds;
            this.fitStart = fitStart;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(imageResIds[position]);
            // This position tag is what GuideFragment.onClick reads to decide between paging
            // forward and finishing.
            imageView.setTag(position);
            imageView.setOnClickListener(clickListener);
            // With WRAP_CONTENT height, adjusting view bounds lets the view take the height that
            // keeps the image's aspect ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(fitStart ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView);
            return imageView;
        }
    }

}
