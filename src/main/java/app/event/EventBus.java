package app.event;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** The app-wide event bus: every {@link EventListener} receives every dispatched {@link BusEvent}. */
public class EventBus {
    public static final EventBus instance = new EventBus();

    final Subject<BusEvent> subject = PublishSubject.<BusEvent>create().toSerialized();

    public void dispatch(BusEvent event) {
        subject.onNext(event);
    }
}
