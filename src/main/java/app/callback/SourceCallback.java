/*
 * Abstract base for RxJava observable sources: a subclass pushes its items, errors or completion
 * through the emitter that subscribe receives.
 */
package app.callback;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public abstract class SourceCallback<T> implements ObservableOnSubscribe<T> {

    public abstract void subscribe(ObservableEmitter<T> emitter) throws Exception;
}
