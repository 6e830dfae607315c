/*
 * Shows a swipeable pager of photo paths under a title bar with a done button, and in one mode a
 * position index. The skip code picks the source. Codes 1000 and 1001 read a weakly referenced
 * list from the shared DataCache. Any other code reads an intent extra. The selected paths come
 * from another extra and go to the adapter together with the photo list. Code 1000 returns the
 * selected list as the result on back. Code 1001 hides the done button and tints the title bar.
 * Scrolling refreshes the index text and records the current path.
 */
package com.brivanix.kuaibao.msgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.view.ViewPagerFixed;

import app.shared.core.base.BaseActivity;
import app.shared.core.cache.DataCache;
import app.shared.core.photo.PhotoPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片activity
 */
public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener, PhotoPagerAdapter.Callback {
    public ViewPagerFixed photoPager;
    public TextView rightTextView;
    public TextView centerTextView;
    /**
     * Filled once in onCreate and handed to the adapter, so pager positions index directly into
     * this list.
     */
    public ArrayList<String> photos;
    /**
     * The same list object goes to the adapter and, in mode 1000, into the result intent, so
     * whatever it holds at back press is what is returned.
     */
    public ArrayList<String> selectedPhotos;
    /**
     * Holds at most one path, because every scroll callback clears it before adding the path at
     * the scrolled position.
     */
    public ArrayList<String> currentPhotoPaths;
    public PhotoPagerAdapter pagerAdapter;
    public int currentItem = 0;
    public int maxSelectedPhoto;
    public RelativeLayout titleView;
    /**
     * Selects the photo source and behaviour: 1000 and 1001 use the cache, and any other value
     * uses the intent extra.
     */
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
        maxSelectedPhoto = getIntent().getIntExtra("max_selected_photo", 9);
        skipCode = getIntent().getIntExtra("skip_code",0);
        hideCode = getIntent().getBooleanExtra("hide_code",false);
        photos = new ArrayList<>();
        photoPager = (ViewPagerFixed) findViewById(R.id.vp_photos);
        currentPhotoPaths = new ArrayList<>();
        if (skipCode == 1000) {
            // The cache holds only a WeakReference, so the list may already be collected; a
            // missing entry or a cleared referent leaves photos empty.
            WeakReference<?> photopathRef = (WeakReference<?>) DataCache.getInstance().data.get("photos");
            List<String> paths = (List<String>) (photopathRef != null ? photopathRef.get() : null);
            if (paths != null && paths.size() > 0) {
                photos.addAll(paths);
            }
        } else if(skipCode == 1001){
            WeakReference<?> photopathRef = (WeakReference<?>) DataCache.getInstance().data.get("photos");
            List<String> paths = (List<String>) (photopathRef != null ? photopathRef.get() : null);
            if (paths != null && paths.size() > 0) {
                photos.addAll(paths);
            }
            // Mode 1001 loads photos the same way as 1000 and additionally gives the title bar a
            // half-transparent white background.
            titleView.setBackgroundColor(getResources().getColor(R.color.white_alpha_50));
        } else {
            ArrayList<String> tmp = getIntent().getStringArrayListExtra("extra_photos");
            if (tmp != null) {
                photos.addAll(tmp);
            }
        }
        selectedPhotos = new ArrayList<>();
        ArrayList<String> tmp = getIntent().getStringArrayListExtra("extra_selected_photos");
        if (tmp != null && tmp.size() > 0) {
            selectedPhotos.addAll(tmp);
        }
        // Runs after selectedPhotos is filled and rightTextView is looked up, since it reads the
        // first and writes the second.
        updateDoneText();
        // With hideCode set the adapter gets false and true, otherwise true and false.
        if(hideCode){
            pagerAdapter = new PhotoPagerAdapter(photos, selectedPhotos, false,hideCode);
        } else {
            pagerAdapter = new PhotoPagerAdapter(photos, selectedPhotos, true,false);
        }
        currentItem = getIntent().getIntExtra("extra_current_item", 0);
        pagerAdapter.callback = this;
        pagerAdapter.itemListener = new PhotoPagerAdapter.ItemListener() {
        };
        photoPager.setAdapter(pagerAdapter);
        // The current item is set after setAdapter so that the requested position exists in the
        // pager.
        photoPager.setCurrentItem(currentItem);
        photoPager.setOffscreenPageLimit(5);
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag ViewPager reports the left-most visible page as position, so the
                // index and currentPhotoPaths follow that page.
                updateIndexText(position);
                String path = photos.get(position);
                currentPhotoPaths.clear();
                currentPhotoPaths.add(path);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // No scroll event has fired yet, so the initial index is shown explicitly.
        updateIndexText(currentItem);
    }

    @Override
    public void onBackPressed() {
        // Only mode 1000 sets a result; other modes return without data.
        if(skipCode == 1000){
            Intent intent = new Intent();
            intent.putExtra("preview_result", selectedPhotos);
            setResult(RESULT_OK, intent);
        }
        f.a();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.right_text_view:
                int skiptCode = getIntent().getIntExtra("skip_code",0);
                // The done button goes through onBackPressed so the mode 1000 result is set, while
                // the back arrow above calls finish directly and sets none.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * For example, 3 selected with a maximum of 9 shows the done string followed by "(3/9)"; with
     * none selected only the done string is shown.
     */
    public void updateDoneText() {
        if(skipCode == 1001){
            rightTextView.setVisibility(View.GONE);
            return;
        }
        if (selectedPhotos.size() > 0) {
            String s = selectedPhotos.size() + "";
            s += "/" + maxSelectedPhoto;

            String doneStr = getString(R.string.done);
            rightTextView.setText(String.format(doneStr + "(%s)", s));
        } else {
            rightTextView.setText(R.string.done);
        }
    }

    /**
     * Only mode 1000 shows an index; the text uses the pager's current item rather than position,
     * so item 2 of 5 photos passes 3 and 5 to image_index.
     */
    public void updateIndexText(int position) {
        if(skipCode == 1000){
            currentItem = position;
            centerTextView.setText(getString(R.string.image_index, (photoPager.getCurrentItem() + 1),photos.size()));
        }
    }
}
