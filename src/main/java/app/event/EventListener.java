package app.event;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives every {@link BusEvent} from the time it is created until it is disposed; on the main
 * thread when asked, otherwise on the dispatching thread.
 */
public abstract class EventListener implements Disposable {
    public final AtomicReference<Disposable> subscription = new AtomicReference<>();

    public EventListener(boolean mainThread) {
        Observable<BusEvent> events = EventBus.instance.subject;
        if (mainThread) {
            events = events.observeOn(AndroidSchedulers.mainThread());
        }
        DisposableHelper.setOnce(subscription, events.subscribe(this::onEvent));
    }

    public abstract void onEvent(BusEvent event);

    @Override
    public void dispose() {
        DisposableHelper.dispose(subscription);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(subscription.get());
    }
}
