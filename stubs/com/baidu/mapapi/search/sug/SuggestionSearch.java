/*
 * Stand-in for the Baidu map SDK's SuggestionSearch (the SDK is not served). It answers on the main
 * thread from its input: the keyword in the city asked for. There is no map server to place it,
 * so a keyword of the form "name@latitude,longitude" gives the suggestion that point; any other
 * keyword comes back without one.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        final SuggestionResult result = new SuggestionResult();
        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
        String keyword = option.keyword;
        int at = keyword.lastIndexOf('@');
        if (at > 0) {
            String[] parts = keyword.substring(at + 1).split(",");
            try {
                info.pt = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                keyword = keyword.substring(0, at);
            } catch (RuntimeException notAPoint) {
                info.pt = null;
            }
        }
        info.key = keyword;
        info.city = option.city == null ? "" : option.city;
        info.district = "";
        info.address = info.city.isEmpty() ? keyword : info.city + " " + keyword;
        result.suggestions.add(info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
