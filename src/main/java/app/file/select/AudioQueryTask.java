/*
 * Reads audio files larger than 512000 bytes from MediaStore, turns each row into a FileItem of
 * type 2 with duration, artist and album in its extra map, and returns them grouped by artist. The
 * query sorts by artist, each item is filed into a per-artist list, and the lists are then joined
 * one after another. Failures are logged only when FileLogger is enabled and never thrown, so the
 * caller receives an empty or partial list instead.
 */
package app.file.select;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import app.file.model.FileItem;
import app.support.FileLogger;
import core.chat.ChatHelper;

public class AudioQueryTask implements Callable {

    public final FileSelectActivity activity;

    public AudioQueryTask(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        List<FileItem> newList = new ArrayList<FileItem>();
        Context context = activity;
        List<FileItem> _list;
        List<FileItem> list;
        Cursor cursor = null;
        Map<String, List<FileItem>> artists = new LinkedHashMap<String, List<FileItem>>();
        // Column order here fixes the cursor indexes 0 to 10 read below; inserting or moving a
        // column means renumbering every getX call.
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                "_display_name",
                "_size",
                ChatHelper.getRootColumn(),
                "mime_type",
                "datetaken",
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
        };
        // 512000 bytes is 500 × 1024, and the strict comparison excludes a file of exactly that
        // size.
        String where = "_size > 512000";
        FileItem item;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    where, null, MediaStore.Audio.Media.ARTIST + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new FileItem();
                    item.uid = cursor.getLong(0);
                    item.name = cursor.getString(1);
                    item.size = cursor.getLong(2);
                    // The content URI is built from the row id rather than read from a column, so
                    // it always points into the external audio collection.
                    item.uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.uid).toString();
                    item.root = ChatHelper.getRoot(cursor.getString(3));
                    item.mime = cursor.getString(4);
                    item.time = cursor.getLong(5);
                    item.type = 2;
                    Long duration = cursor.getLong(6);
                    item.extra.put("duration", duration);
                    String artist = cursor.getString(7);
                    // Null, empty and ??-containing artists all fall into one "<unknown>" group,
                    // which can gather rows the SQL sort left apart: cursor rows with artists
                    // null, "", "A", "B??", "C" come out as null, "", "B??", then "A", then "C".
                    if (artist == null || artist.isEmpty() || artist.contains("??")) {
                        artist = "<unknown>";
                    }
                    item.extra.put("artist", artist);
                    String album = cursor.getString(8);
                    item.extra.put("album", album);
                    Long albumId = cursor.getLong(9);
                    item.extra.put("album_id", albumId);
                    item.path = cursor.getString(10);
                    list = artists.get(artist);
                    if (list == null) {
                        list = new ArrayList<FileItem>();
                        artists.put(artist, list);
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop early, but the groups already built are still flattened
            // and returned below.
            if (FileLogger.isEnabled()) {
                FileLogger.error("FileManager", "readAudioList", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // LinkedHashMap keeps insertion order, so the artist groups come out in the order the
        // sorted query first produced them.
        Set<String> keys = artists.keySet();
        for (String key : keys) {
            _list = artists.get(key);
            if (_list != null) {
                newList.addAll(_list);
            }
        }
        return newList;
    }
}
