/*
 * Starts a weather search from a WeatherSearchOption and keeps the listener for its result; the
 * listener is set and cleared between a.lock() and a.unlock(), and each search passes whichever
 * listener is current when it is called.
 */
package com.baidu.platform.core.h;

import com.baidu.mapapi.search.weather.OnGetWeatherResultListener;
import com.baidu.mapapi.search.weather.WeatherSearchOption;
import com.baidu.platform.base.SearchType;
import com.baidu.platform.base.d_2;

public class e_2 extends com.baidu.platform.base.a implements a {

    private OnGetWeatherResultListener b;

    @Override
    public void a() {
        a.lock();
        b = null;
        a.unlock();
    }

    @Override
    public void a(OnGetWeatherResultListener listener) {
        a.lock();
        this.b = listener;
        a.unlock();
    }

    @Override
    public boolean a(WeatherSearchOption weatherOption) {
        d_2 cmd = new b();
        // The command is tagged as a weather search before it is handed on with the wrapped
        // option.
        cmd.a(SearchType.WEATHER_SEARCH);
        return a(new c_2(weatherOption), this.b, cmd);
    }
}
