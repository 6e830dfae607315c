package d.c.a.http;

import d.e.b.j_2;

import h.a0;
import h.e0;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import k.b0;
import k.c0;
import k.i_2;
import k.t;
import k.x;

/**
 * Holds one shared HTTP client and one proxy for ApiService, both built once when the class loads.
 */
public class ApiClient {

    public static final ApiService api;

    public static final e0 httpClient;
    static {
        e0.a builder = new e0.a();
        // Added before the logging interceptor, so the logged headers include those added here.
        builder.c.add(new HeaderInterceptor());
        builder.a(10, TimeUnit.SECONDS);
        builder.b(30, TimeUnit.SECONDS);
        builder.c(30, TimeUnit.SECONDS);
        builder.f_4 = true; // retryOnConnectionFailure
        OkHttpLogger okHttpLogger = new OkHttpLogger();
        h.q0.a httpLoggingInterceptor = new h.q0.a(okHttpLogger);
        // HEADERS level logs headers such as X-CK, which OkHttpLogger redacts.
        httpLoggingInterceptor.b = h.q0.a.a_2.HEADERS;
        builder.c.add(httpLoggingInterceptor);
        httpClient = new e0(builder);

        // Retrofit setup: Gson converter and RxJava call adapter on top of the platform defaults
        x platform = x.c;
        List converterFactories = new ArrayList<>();
        List callAdapterFactories = new ArrayList<>();
        Objects.requireNonNull(httpClient, "client == null");
        a0.a urlBuilder = new a0.a();
        urlBuilder.d(null, "https://api.service.example");
        a0 baseUrl = urlBuilder.a();
        List<String> pathSegments = baseUrl.g;
        // A base URL with a path must end in "/" so relative paths resolve beneath it; a bare host
        // yields a single empty segment and passes.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            String message = "baseUrl must end in /: " + baseUrl;
            throw new IllegalArgumentException(message);
        }
        j_2 gson = new j_2();
        converterFactories.add(new k.i0.a.a(gson));
        callAdapterFactories.add(new k.h0.a.g_2(null, false));
        Executor callbackExecutor = platform.a();
        ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        i_2 defaultCallAdapterFactory = new i_2(callbackExecutor);
        // Custom adapters come first, so the RxJava adapter is tried before the platform defaults.
        allCallAdapterFactories.addAll(platform.a ? Arrays.asList(new k.e_2.a[]{k.g_2.a, defaultCallAdapterFactory}) : Collections.singletonList(defaultCallAdapterFactory));
        int converterCount = converterFactories.size() + 1 + (platform.a ? 1 : 0);
        ArrayList allConverterFactories = new ArrayList<>(converterCount);
        // The built-in converter stays first, followed by Gson and then any platform converter.
        allConverterFactories.add(new k.c_2());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.a ? Collections.singletonList(t.a) : Collections.emptyList());
        List unmodifiableConverters = Collections.unmodifiableList(allConverterFactories);
        List unmodifiableCallAdapters = Collections.unmodifiableList(allCallAdapterFactories);
        c0 retrofit = new c0(httpClient, baseUrl, unmodifiableConverters, unmodifiableCallAdapters, callbackExecutor, false);
        if (!ApiService.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Walks ApiService and every interface it extends; any of them with type parameters fails
        // class initialisation.
        ArrayDeque<Class<?>> deque = new ArrayDeque<>(1);
        deque.add(ApiService.class);
        while (!deque.isEmpty()) {
            Class<?> candidate = deque.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder messageBuilder = new StringBuilder("Type parameters are unsupported on ");
                messageBuilder.append(candidate.getName());
                if (candidate != ApiService.class) {
                    messageBuilder.append(" which is an interface of ");
                    messageBuilder.append(ApiService.class.getName());
                }
                String message = messageBuilder.toString();
                throw new IllegalArgumentException(message);
            }
            Collections.addAll(deque, candidate.getInterfaces());
        }
        // Eager validation parses every method up front, so a bad declaration fails here instead
        // of on first call.
        if (retrofit.f) {
            x currentPlatform = x.c;
            for (Method method : ApiService.class.getDeclaredMethods()) {
                if (!(currentPlatform.a && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.b(method);
                }
            }
        }
        api = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[]{ApiService.class}, new b0(retrofit, ApiService.class));
    }

    public static <T> e.a.d_2<T> applySchedulers(e.a.d_2<T> observable) {
        // Subscribes on the scheduler taken from e.a.q.a.c and delivers results on the scheduler
        // from e.a.j.a.a.a().
        return observable.l(e.a.q.a.c).h(e.a.j.a.a.a());
    }

}
