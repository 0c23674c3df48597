/*
 * Builds GET URLs by appending a path to a base and joining parameters as key=value pairs, then
 * logs the result. The first form prefixes URLList.ROOT and accepts any value type; the second
 * takes an explicit base. Only spaces are escaped, as %20.
 */
package com.galdeto.bbyclient.utils;

import android.support.annotation.NonNull;

import java.util.Map;

public class URLEncodedUtil {

    public URLEncodedUtil() {
        throw new AssertionError();
    }

    public static String format(@NonNull String target, Map<String, Object> params) {
        StringBuilder result = new StringBuilder(URLList.ROOT);
        result.append(target);
        if (params != null) {
            result.append('?');
            // Parameters appear in the map's iteration order.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                result.append(entry.getKey());
                result.append('=');
                // String.valueOf turns a null value into "null".
                result.append(String.valueOf(entry.getValue()).replace(" ", "%20"));
                result.append('&');
            }
            // Removes the trailing '&', or the '?' when the map is empty: target "a" with {x=1 2}
            // gives ROOT+"a?x=1%202", and with {} gives ROOT+"a".
            result.deleteCharAt(result.length() - 1);
        }
        Log.i("request url", result.toString());
        return result.toString();
    }

    public static String format(@NonNull String urlBase, @NonNull String target, Map<String, String> params) {
        StringBuilder result = new StringBuilder(urlBase);
        result.append(target);
        if (params != null) {
            result.append('?');
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.append(entry.getKey());
                result.append('=');
                // Unlike the first form, a null value throws NullPointerException here.
                result.append(entry.getValue().replace(" ", "%20"));
                result.append('&');
            }
            result.deleteCharAt(result.length() - 1);
        }
        Log.i("request url", result.toString());
        return result.toString();
    }

}
