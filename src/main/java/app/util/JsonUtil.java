package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson in one place: parsing gives null for bad JSON instead of throwing.
 */
public class JsonUtil {

    public static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Parses a generic type such as List of Moment: fromJson(json, List.class, Moment.class). */
    public static <T> T fromJson(String json, Class<?> raw, Class<?>... args) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(raw, args).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
