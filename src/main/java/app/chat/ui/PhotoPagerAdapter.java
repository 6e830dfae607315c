/*
 * Pages through a list of file paths, inflating one preview page per path, and Glide loads each
 * path into a zoomable PhotoView. When selectable, each page shows a selection mark that starts
 * checked if its path is in selectedPaths, and tapping the mark hands the position and the mark
 * view to selectListener. Paths whose extension is in the video group get a play button that opens
 * the file in another app through an ACTION_VIEW intent. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page and changes to paths show up.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivanix.kuaibao.R;
import com.github.chrisbanes.photoview.PhotoView;

import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoPagerAdapter extends PagerAdapter {


    /**
     * When true, instantiateItem makes the selection mark visible on each page.
     */
    public boolean selectable;
    /**
     * The constructor replaces this with the caller's list object itself, not a copy, so later
     * changes the caller makes to it are seen here.
     */
    public List<String> paths = new ArrayList<>();
    public List<String> selectedPaths = new ArrayList<>();
    /**
     * Taken from ActivityTracker's current activity when the adapter is built. Every page is
     * inflated with it.
     */
    public LayoutInflater inflater;


    public interface TapListener {
    }

    public interface SelectListener {
        // Toggles the selection of the page at position and updates selectView.
        void onSelect(int position, ImageView selectView);
    }

    public TapListener tapListener;
    public SelectListener selectListener;

    /**
     * Must run while ActivityTracker has a current activity, because the inflater comes from it.
     */
    public PhotoPagerAdapter(List<String> paths, List<String> selectedPaths, boolean selectable, boolean autoDownload) {
        this.paths = paths;
        this.selectedPaths = selectedPaths;
        this.selectable = selectable;
        inflater = LayoutInflater.from(ActivityTracker.instance.currentActivity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned, so it can be removed as it is.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so the pager destroys and re-creates all pages on
        // notifyDataSetChanged instead of keeping any.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a reference comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_preview, container,false);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_pager);
        final ImageView selectView = (ImageView) view.findViewById(R.id.previe_select);
        final ImageView videoButton = (ImageView) view.findViewById(R.id.video_status_btn);
        // The mark is switched to the sel drawable only when a path matches, otherwise the
        // layout's default drawable stays. The loop stops at the first match, so duplicates in
        // selectedPaths change nothing.
        if (selectable) {
            selectView.setVisibility(View.VISIBLE);
            for (String selectedPath : selectedPaths) {
                if (paths.get(position).equals(selectedPath)) {
                    selectView.setImageDrawable(AppUtils.getAppResources().getDrawable(R.drawable.sel));
                    break;
                }
            }
        }
        String path = paths.get(position);

        // 0 other, 1 image, 2 audio, 3 video, 4 apk, 5 archive, 6 document, 7 directory
        File file = new File(path);
        int type;
        // A directory gets type 7 before any name test. Otherwise the first group whose suffix
        // list matches the lowercased name wins. For example, "Clip.MP4" lowers to "clip.mp4" and
        // lands in the video group as type 3.
        if (file.isDirectory()) {
            type = 7;
        } else {
            String name = file.getName();
            // An empty name, as an empty path gives, falls through to type 0.
            if (!TextUtils.isEmpty(name)) {
                String lower = name.toLowerCase(Locale.getDefault());
                if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".bmp") || lower.endsWith(".gif")
                        || lower.endsWith(".jpeg")) {
                    type = 1;
                } else if (lower.endsWith(".mp3") || lower.endsWith(".mid") || lower.endsWith(".midi") || lower.endsWith(".rmi")
                        || lower.endsWith(".wav") || lower.endsWith(".amr") || lower.endsWith(".ogg") || lower.endsWith(".x-ogg")
                        || lower.endsWith(".m4a") || lower.endsWith(".aac") || lower.endsWith(".wma") || lower.endsWith(".qcp")
                        || lower.endsWith(".ra") || lower.endsWith(".ram") || lower.endsWith(".m3u") || lower.endsWith(".aif")
                        || lower.endsWith(".aiff") || lower.endsWith(".aifc") || lower.endsWith(".flac") || lower.endsWith(".ape")) {
                    type = 2;
                } else if (lower.endsWith(".asf") || lower.endsWith(".wmv") || lower.endsWith(".rm") || lower.endsWith(".rmvb")
                        || lower.endsWith(".3gp") || lower.endsWith(".3gpp") || lower.endsWith(".mpg") || lower.endsWith(".mpeg")
                        || lower.endsWith(".mkv") || lower.endsWith(".avi") || lower.endsWith(".mp4") || lower.endsWith(".m4v")
                        || lower.endsWith(".flv")) {
                    type = 3;
                } else if (lower.endsWith(".apk")) {
                    type = 4;
                } else if (lower.endsWith(".zip") || lower.endsWith(".tar") || lower.endsWith(".gz") || lower.endsWith(".rar")
                        || lower.endsWith(".cab") || lower.endsWith(".esi") || lower.endsWith(".7z") || name.endsWith(".iso")
                        || name.endsWith(".jar")) {
                    type = 5;
                } else if (lower.endsWith(".pdf") || lower.endsWith(".txt") || lower.endsWith(".text") || lower.endsWith(".log")
                        || lower.endsWith(".ini") || lower.endsWith(".java") || lower.endsWith(".c") || lower.endsWith(".h")
                        || lower.endsWith(".conf") || lower.endsWith(".bat") || lower.endsWith(".ppt") || lower.endsWith(".pps")
                        || lower.endsWith(".ppx") || lower.endsWith(".pptx") || lower.endsWith(".odp") || lower.endsWith(".xls")
                        || lower.endsWith(".xlsx") || lower.endsWith(".xla") || lower.endsWith(".xlc") || lower.endsWith(".xlm")
                        || lower.endsWith(".xlt") || lower.endsWith(".xlsm") || lower.endsWith(".xlsb") || lower.endsWith(".chm")
                        || lower.endsWith(".doc") || lower.endsWith(".docx") || lower.endsWith(".html") || lower.endsWith(".htm")
                        || lower.endsWith(".mht") || lower.endsWith(".xml")) {
                    type = 6;
                } else {
                    type = 0;
                }
            } else {
                type = 0;
            }
        }
        // Only the video type changes the page, by showing the play button. Every other type hides
        // it, and every type is still handed to Glide.
        if (type == 3) {//video

            videoButton.setVisibility(View.VISIBLE);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is read again from paths at click time, and an empty path makes the
                    // tap do nothing.
                    if (TextUtils.isEmpty(paths.get(position))) {
                        return;
                    }
                    String path = paths.get(position);
                    File file = new File(path);
                    if (!file.exists()) {
                        AppUtils.showToast(R.string.comm_file_not_exits);
                    } else {
                        //Android 调用系统默认程序打开各种类型文件
                        Uri fileUri = AppUtils.fileToUri(file);
                        String extension;
                        // The extension is the text after the last dot of the file name. It is
                        // empty for a name with no dot or for anything that is not a file. For
                        // example, "a.b.MKV" gives "MKV", which is looked up as "mkv".
                        if (file.isFile()) {
                            String fileName = file.getName();
                            int dot = fileName.lastIndexOf('.');
                            if (dot != -1) {
                                extension = fileName.substring(dot + 1);
                            } else {
                                extension = "";
                            }
                        } else {
                            extension = "";
                        }
                        // If the extension has no entry, mimeType is null, and setDataAndType then
                        // sets the data with no type.
                        String mimeType = FileUtil.mimeTypes.get(extension.toLowerCase(Locale.getDefault()));
                        ActivityTracker tracker = ActivityTracker.instance;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // From Android N on, the intent also grants the receiving app read access
                        // to the URI. FLAG_ACTIVITY_NEW_TASK is set in both branches.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.setDataAndType(fileUri, mimeType);
                        // resolveActivity returns null when no installed app handles this data and
                        // type, and the user then gets a toast instead of a failed start.
                        if (intent.resolveActivity(tracker.appContext.getPackageManager()) != null) {
                            if (tracker.appContext != null) {
                                tracker.currentActivity.startActivity(intent);
                            }
                        } else {
                            AppUtils.showToast(R.string.comm_no_app_to_open_file);
                        }
                    }
                }
            });
        } else {
            videoButton.setVisibility(View.GONE);
        }
        // If the load fails, default_error is shown in place of the image.
        RequestOptions options = new RequestOptions().error(R.mipmap.default_error);
        Glide.with(ActivityTracker.instance.currentActivity)
                .load(paths.get(position))
                .apply(options)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != tapListener) {

                }
            }
        });
        // The mark view is passed along so the listener can redraw it. Without a listener the tap
        // is ignored.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectListener) {
                    selectListener.onSelect(position, selectView);
                }
            }
        });
        // The pager expects instantiateItem to add the page itself. The same view is returned as
        // the key that isViewFromObject checks.
        container.addView(view);
        return view;
    }
}
