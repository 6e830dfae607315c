/*
 * Gathers every entry of the external MediaStore Files collection into FileItem objects and
 * returns that list as the task result.
 */
package app.file.select;

import android.provider.MediaStore;

import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.file.model.FileItem;
import core.chat.ChatHelper;

public class AllFilesQueryTask implements Callable {

    public final FileSelectActivity activity;

    public AllFilesQueryTask(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        ArrayList<FileItem> list = new ArrayList<>();
        // ChatHelper.scanFiles fills the list in place; the two null arguments are passed through
        // as given.
        ChatHelper.scanFiles(activity, MediaStore.Files.getContentUri("external"), list, null, null);
        return list;
    }

}
