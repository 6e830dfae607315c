/*
 * Receives the loaded notice list, disposes slot 1 of the activity's request manager, then passes
 * the list to the activity so it can refresh its display.
 */
package app.notice;

import com.brivanix.kuaibao.note.SNoticeActivity;

import app.data.Notice;
import io.reactivex.functions.Consumer;

import java.util.List;

public class NoticeSubscriber implements Consumer {
    public final SNoticeActivity activity;

    public NoticeSubscriber(SNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object data) throws Exception {
        // Unchecked cast: the emitted value must be a List of Notice.
        List<Notice> notices = (List<Notice>) data;
        activity.requestManager.dispose2(1);
        SNoticeActivity.refreshNotices(activity, notices);
    }
}
