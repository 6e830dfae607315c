/*
 * Builds one shared OkHttp client and, on top of it, the Retrofit implementation of ApiService
 * when the class is first loaded. Every request passes through the header interceptor and then a
 * header-level logging interceptor. The base URL comes from a system property, with a built-in
 * fallback. applySchedulers runs an Observable's subscription on the io scheduler and delivers its
 * results on the Android main thread.
 */
package d.c.a.http;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class ApiClient {

    public static final ApiService api;

    public static final OkHttpClient httpClient;
    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Both are application interceptors that run in the order they are added. The logging
        // interceptor therefore sees the request after HeaderInterceptor has rewritten it, and it
        // logs those added headers, with the cookie masked by OkHttpLogger.
        builder.addInterceptor(new HeaderInterceptor());
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpLogger okHttpLogger = new OkHttpLogger();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(okHttpLogger);
        // HEADERS level records request and response lines and headers but never bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.addInterceptor(httpLoggingInterceptor);
        httpClient = builder.build();

        // Retrofit setup: Gson converter and RxJava call adapter on top of the platform defaults
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.service.example"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static <T> Observable<T> applySchedulers(Observable<T> observable) {
        // Subscribes on the io scheduler and delivers results on the Android main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
