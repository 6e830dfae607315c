/*
 * Full-screen image browser for one chat. When the view is created it reads the "uid" and "data"
 * arguments. ChatImageQuery then loads every image file message of that chat on an IO thread, and
 * ChatImageLoadCallback fills the pager and jumps to the message whose uid equals data. Each page
 * change refreshes the size text, the position counter and the download button. Download runs
 * SaveImageTask off the main thread, then ImageVisibilityUpdater hides the button if the saved
 * image is still on screen.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.brivanix.kuaibao.R;

import app.chat.model.Message2;
import app.util.sys.AppUtils;
import app.recycler.ItemClickListener;
import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

public class ChatImageFragment extends BaseFragment implements ItemClickListener {

    public ViewPager2 pager;
    public ChatImageAdapter adapter;
    public TextView sizeView;
    public TextView titleView;
    public View downloadButton;
    public String data;
    public String uid;
    /**
     * Slot 0 holds the image query and slot 1 the latest save; both are disposed together in
     * onDestroyView.
     */
    public final DisposableHolder tasks = new DisposableHolder(2);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_image, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing before the views are nulled keeps a pending query or save callback, which
        // reads these fields on the main thread, from running after the views are gone.
        tasks.disposeAll();
        adapter = null;
        pager = null;
        sizeView = null;
        titleView = null;
        downloadButton = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.pager);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        adapter = new ChatImageAdapter(this);
        pager.setAdapter(adapter);
        // This callback reads sizeView, titleView and downloadButton, which are assigned further
        // down. That works because items only arrive later from the asynchronous query, after this
        // method has returned.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Message2 item = adapter.items.get(position);
                sizeView.setText(AppUtils.formatSize(item.getLong("size")));
                // For example, the third of 12 images shows "3/12".
                titleView.setText((position + 1) + "/" + adapter.getItemCount());
                // A "uri" means the image was already saved, so download is hidden; INVISIBLE
                // keeps the button's space in the layout.
                if (item.getString("uri", null) != null) {
                    downloadButton.setVisibility(View.INVISIBLE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
        });
        Bundle arguments = getArguments();
        if (arguments != null) {
            uid = arguments.getString("uid");
            data = arguments.getString("data");
        }
        // Without a uid no query runs and the pager stays empty.
        if (uid != null) {
            tasks.set(0, Observable.fromCallable(new ChatImageQuery(this, uid))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ChatImageLoadCallback(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        }
        downloadButton = view.findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
        View vClose = view.findViewById(R.id.back);
        vClose.setOnClickListener(this);
        titleView = view.findViewById(R.id.title);
        sizeView = view.findViewById(R.id.size);
    }

    @Override
    public void onClick(View v) {
        if (v == downloadButton) {
            // The image on the visible page is saved. The updater keeps this message so it can
            // compare it with whichever page is current when the save finishes.
            Message2 message2 = (Message2) adapter.getItem(pager.getCurrentItem());
            tasks.set(1, Observable.fromCallable(new SaveImageTask(this, message2))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ImageVisibilityUpdater(this, message2), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        } else if (v.getId() == R.id.back) {
            // Back pops this fragment off the parent manager's back stack.
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(int type, int position, Object object) {

    }

}
