/*
 * Shows a paged preview of photo paths and lets the user toggle which ones are selected, up to a
 * limit. The photos come from a weakly held list in MemoryCache under "photos" when skip_code is
 * 1000 or 1001, and from the "extra_photos" intent extra otherwise. Selection starts from
 * "extra_selected_photos". The adapter's select listener then changes selectedPhotos and redraws
 * the done label. Only mode 1000 shows a page index and returns the selection as "preview_result"
 * on back. Mode 1001 hides the done button and tints the title bar.
 */
package com.brivanix.kuaibao.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.view.ViewPagerFixed;

import app.core.common.cache.MemoryCache;
import app.chat.ui.PhotoPagerAdapter;
import app.ui.base.BaseActivity;
import app.util.sys.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener, PhotoPagerAdapter.TapListener {
    public ViewPagerFixed viewPager;
    public PhotoPagerAdapter previewAdapter;
    public TextView centerTextView;
    /**
     * Starts as "extra_current_item"; only updateIndicator changes it afterwards, and only in mode
     * 1000.
     */
    public int currentItem = 0;
    public TextView rightTextView;
    public RelativeLayout titleView;
    /**
     * After any scroll this holds exactly one path, the photo at the position reported by
     * onPageScrolled.
     */
    public ArrayList<String> currentPhotos;

    public int maxSelectedCount;
    public ArrayList<String> photos;
    public ArrayList<String> selectedPhotos;

    public int skipCode;
    public boolean hideCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);

        findViewById(R.id.left_image_view).setOnClickListener(this);
        titleView = (RelativeLayout) findViewById(R.id.titleView);
        rightTextView = (TextView) findViewById(R.id.right_text_view);
        centerTextView = (TextView) findViewById(R.id.center_text_view);
        findViewById(R.id.right_text_view).setOnClickListener(this);
        // Defaults to 9 when the caller gives no limit.
        maxSelectedCount = getIntent().getIntExtra("max_selected_photo", 9);

        skipCode = getIntent().getIntExtra("skip_code", 0);
        hideCode = getIntent().getBooleanExtra("hide_code", false);

        photos = new ArrayList<String>();
        viewPager = (ViewPagerFixed) findViewById(R.id.vp_photos);

        currentPhotos = new ArrayList<String>();

        if (skipCode == 1000) {
            // The cached list is held weakly, so it may already be collected; then photos stays
            // empty and the pager has no pages.
            WeakReference<Object> photoReference = (WeakReference<Object>) MemoryCache.getInstance().cache.get("photos");
            List<String> photoList = photoReference != null ? (List<String>) photoReference.get() : null;
            if (photoList != null && photoList.size() > 0) {
                photos.addAll(photoList);
            }
        } else if (skipCode == 1001) {
            WeakReference<Object> photoReference = (WeakReference<Object>) MemoryCache.getInstance().cache.get("photos");
            List<String> photoList = photoReference != null ? (List<String>) photoReference.get() : null;
            if (photoList != null && photoList.size() > 0) {
                photos.addAll(photoList);
            }
            // Mode 1001 loads photos the same way as 1000 and only changes the title bar colour.
            titleView.setBackgroundColor(getResources().getColor(R.color.white_alpha_50));
        } else {

            List<String> photoList = getIntent().getStringArrayListExtra("extra_photos");
            if (photoList != null) {
                photos.addAll(photoList);
            }
        }


        selectedPhotos = new ArrayList<String>();
        List<String> selectedPhotoList = getIntent().getStringArrayListExtra("extra_selected_photos");
        if (selectedPhotoList != null && selectedPhotoList.size() > 0) {
            selectedPhotos.addAll(selectedPhotoList);
        }

        // Called before the adapter exists; it reads only selectedPhotos, which is already filled,
        // and in mode 1001 hides the button for good.
        updateDoneButton();

        if (hideCode) {
            previewAdapter = new PhotoPagerAdapter(photos, selectedPhotos, false, hideCode);
        } else {
            previewAdapter = new PhotoPagerAdapter(photos, selectedPhotos, true, false);
        }
        currentItem = getIntent().getIntExtra("extra_current_item", 0);
        previewAdapter.tapListener = this;
        previewAdapter.selectListener = new PhotoPagerAdapter.SelectListener() {
            @Override
            public void onSelect(int position, ImageView selectView) {
                // Toggles the photo in selectedPhotos, up to maxSelectedCount, and redraws its mark
                // and the done label.
                String photo = photos.get(position);
                // remove both tests and deselects in one call, e.g. with maxSelectedCount 9 and 9
                // selected, tapping a selected photo drops to 8, while tapping an unselected one
                // only shows the toast.
                if (selectedPhotos.remove(photo)) {
                    selectView.setImageResource(R.drawable.unsel);
                } else if (selectedPhotos.size() < maxSelectedCount) {
                    selectedPhotos.add(photo);
                    selectView.setImageResource(R.drawable.sel);
                } else {
                    AppUtils.showToast(R.string.select_max_9);
                }
                updateDoneButton();
            }
        };

        viewPager.setAdapter(previewAdapter);
        // The starting page is set before the page listener is added, so the label for it is set
        // by the explicit updateIndicator call below.
        viewPager.setCurrentItem(currentItem);

        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // ViewPager calls this repeatedly while dragging, so the index label and
                // currentPhotos follow the page being scrolled.
                updateIndicator(position);
                String temp = photos.get(position);
                currentPhotos.clear();
                currentPhotos.add(temp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the label for the starting page; in modes other than 1000 the center text is never
        // set here.
        updateIndicator(currentItem);


    }

    public void updateIndicator(int currentIndex) {
        if (skipCode == 1000) {
            currentItem = currentIndex;
            // Uses the pager's current item rather than the argument, e.g. third page of five
            // passes 3 and 5 to image_index.
            centerTextView.setText(getString(R.string.image_index,
                    viewPager.getCurrentItem() + 1, photos.size()));
        }
    }

    public void updateDoneButton() {
        if(skipCode == 1001){
            rightTextView.setVisibility(View.GONE);
        }else {
            if (selectedPhotos.size() > 0) {
                // With 2 of 9 selected this gives "2/9", and the button reads the done string
                // followed by "(2/9)".
                String label = selectedPhotos.size() + "/" + maxSelectedCount;
                String btnText = getString(R.string.done) + "(%s)";

                rightTextView.setText(String.format(btnText, label));
            } else {
                rightTextView.setText(R.string.done);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only mode 1000 sets a result; backing out in other modes leaves whatever result was set
        // before.
        if(skipCode == 1000) {
            Intent data = new Intent();
            data.putExtra("preview_result", selectedPhotos);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_image_view) {
            // The left button finishes without going through onBackPressed, so no "preview_result"
            // is set even in mode 1000.
            finish();
        } else if (id == R.id.right_text_view) {
            int skipCode = getIntent().getIntExtra("skip_code", 0);

            // The done button reuses onBackPressed, so it returns the selection exactly as the
            // back key does.
            onBackPressed();
        }else {
            // Other ids, such as back buttons in shared layouts, go to BaseActivity's handler.
            super.onClick(v);
        }
    }

}
