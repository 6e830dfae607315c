/*
 * When the upstream Long arrives, disposes slot 0 of the sync limiter and then pulls notices using
 * the timestamp captured at construction.
 */
package app.notice;

import io.reactivex.functions.Consumer;

public final class SyncCallback implements Consumer {
    public final long timestamp;

    public SyncCallback(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void accept(Object data) throws Exception {
        Long l = (Long) data;
        NoticeSync.syncLimiter.dispose2(0);
        NoticeSync.pullNotices(timestamp);
    }
}
