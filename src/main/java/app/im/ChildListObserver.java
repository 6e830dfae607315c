package app.im;

import app.data.ChildInfo;
import app.im.session.SessionManager;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * The memos (nickname, age) of my members into SessionManager.nickCache (flag 0x20).
 */
public class ChildListObserver extends DisposableObserver<List<ChildInfo>> {
    public final ImDataManager store;
    public final int time;

    public ChildListObserver(ImDataManager store, int time) {
        this.store = store;
        this.time = time;
    }

    @Override
    public void onNext(List<ChildInfo> children) {
        for (ChildInfo child : children)
            SessionManager.nickCache.put(child.childId, child);
        store.loadedFlags |= 0x20;
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
