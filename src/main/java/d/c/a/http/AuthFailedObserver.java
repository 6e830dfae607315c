/*
 * Handles a 401 by reading the error body and parsing it into an ApiResult, then broadcasts one of
 * two events on the app event bus. If the result's code is 1 it sends one kind of event; otherwise
 * it sends a different kind that carries the request's X-CK header. onComplete is left empty.
 */
package d.c.a.http;

import app.event.BusEvent;
import app.event.EventBus;
import app.util.JsonUtil;
import app.data.ApiResult;
import app.support.FileLogger;

import java.io.IOException;

import retrofit2.HttpException;

public abstract class AuthFailedObserver<T> extends BaseHttpObserver<T> {

    @Override
    public void onAuthFailed(HttpException error) {
        String errorString = null;
        try {
            errorString = error.response().errorBody().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (FileLogger.isEnabled())
            FileLogger.debug("HttpObserver", "onAuthFailed error=" + errorString);

        ApiResult result = JsonUtil.fromJson(errorString, ApiResult.class);
        if (result != null && result.code == 1) {
            BusEvent busEvent = new BusEvent(2);
            EventBus.instance.dispatch(busEvent);
        } else {
            // The header is read from the request that produced the 401, which is the value
            // HeaderInterceptor attached, not from the response.
            String code = error.response().raw().request().header("X-CK");
            BusEvent busEvent = new BusEvent(4, code);
            EventBus.instance.dispatch(busEvent);
        }
    }

    @Override
    public void onComplete() {
    }

}
