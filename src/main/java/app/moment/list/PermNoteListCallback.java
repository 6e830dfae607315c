/*
 * Receives a page of permission notes for PermNoteActivity and appends it after the activity's
 * current items. A null result adds nothing, and the result code is not checked.
 */
package app.moment.list;

import com.brivanix.kuaibao.moment.PermNoteActivity;

import d.c.a.http.AuthFailedObserver;
import app.model.PermNote;

import java.util.List;

public class PermNoteListCallback extends AuthFailedObserver {
    public final PermNoteActivity activity;

    public PermNoteListCallback(PermNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, Object result) {
        List<PermNote> list = (List<PermNote>) result;
        if(list != null) {
            // Inserting at the current size appends the notes in the order the list gives them.
            activity.adapter.insertAll(activity.adapter.items.size(), list);
        }
    }
}
