package app.callback;

import e.a.e_2;

/**
 * Supplies the values for an emitter when a subscriber attaches.
 */
public abstract class SourceCallback<T> {

    public abstract void onSubscribe(e_2<T> emitter) throws Exception;
}
