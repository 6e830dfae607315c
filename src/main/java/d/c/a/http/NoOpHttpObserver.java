/*
 * Subscriber that ignores every result but still inherits the 401 handling that broadcasts auth
 * events.
 */
package d.c.a.http;

public class NoOpHttpObserver<T> extends AuthFailedObserver<T> {

    @Override
    public void onResult(int code, T data) {
    }

}
