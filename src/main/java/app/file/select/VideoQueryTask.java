/*
 * Reads videos of at least 1 MiB from MediaStore, newest first by datetaken, and returns them as
 * FileItem objects of type 3 with width, height, duration, album and artist in their extra map.
 * Errors are caught, logged only when FileLogger is enabled, and never thrown, so the caller may
 * receive an empty or partial list.
 */
package app.file.select;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.file.model.FileItem;
import app.support.FileLogger;
import core.chat.ChatHelper;

public class VideoQueryTask implements Callable {

    public final FileSelectActivity activity;

    public VideoQueryTask(FileSelectActivity activity) {
        this.activity = activity;
    }


    @Override
    public Object call() throws Exception {
        Context context = activity;
        Cursor cursor = null;
        List<FileItem> list = new ArrayList<FileItem>();
        // The position of each column fixes the cursor index read below, from 0 for the id through
        // 11 for the path.
        String[] projection = new String[] {
                MediaStore.Video.Media._ID,
                "_display_name",
                "_size",
                ChatHelper.getRootColumn(),
                "mime_type",
                "datetaken",
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATA
        };
        // 1024 * 1024 is 1048576 bytes, so a file of exactly 1 MiB is included.
        String where = "_size >= " + (1024 * 1024);
        FileItem item;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    where, null, "datetaken DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new FileItem();
                    item.uid = cursor.getLong(0);
                    item.name = cursor.getString(1);
                    item.size = cursor.getLong(2);
                    // The URI is rebuilt from the row id within the external video collection.
                    item.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.uid).toString();
                    item.root = ChatHelper.getRoot(cursor.getString(3));
                    item.mime = cursor.getString(4);
                    item.time = cursor.getLong(5);
                    Integer width = cursor.getInt(6);
                    item.extra.put("width", width);
                    Integer height = cursor.getInt(7);
                    item.extra.put("height", height);
                    Long duration = cursor.getLong(8);
                    item.extra.put("duration", duration);
                    String album = cursor.getString(9);
                    item.extra.put("album", album);
                    String artist = cursor.getString(10);
                    item.extra.put("artist", artist);
                    item.path = cursor.getString(11);
                    // Type 3 makes FileListAdapter load a thumbnail from path with Glide.
                    item.type = 3;
                    list.add(item);
                }
            }
        } catch (Exception e) {
            // Rows read before an exception stay in the list and are still returned.
            if (FileLogger.isEnabled()) {
                FileLogger.error("FileManager", "readVideoList", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
