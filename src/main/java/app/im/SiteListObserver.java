package app.im;

import app.data.DataResponse;
import app.data.SiteInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.im.session.SessionManager;
import core.chat.ChatHelper;
import io.reactivex.observers.DisposableObserver;

/**
 * My sites from the server into SessionManager.contactList (flag 0x10), then the default-area check (2040).
 */
public class SiteListObserver extends DisposableObserver<DataResponse<SiteInfo>> {
    public final ImDataManager store;

    public SiteListObserver(ImDataManager store) {
        this.store = store;
    }

    @Override
    public void onNext(DataResponse<SiteInfo> response) {
        SessionManager.contactList.clear();
        for (SiteInfo site : response.data) {
            SessionManager.contactList.add(site);
            ChatHelper.saveSite(site);
        }
        store.loadedFlags |= 0x10;
        EventBus.instance.dispatch(new BusEvent(2040));
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
