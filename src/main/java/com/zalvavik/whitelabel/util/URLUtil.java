package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.constant.C;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Query-string parsing and building helpers.
 */
public class URLUtil {
    /**
     * Used to identify the reference parameter in a key/value pair
     */
    public static final String REFERENCE_KEY = "#ref";

    /**
     * Looks for parameters in the URL and separates them into distinguishable key
     * value pairs.
     *
     * @param url URL to parse
     *
     * @return A Map of key value pairs from the URL
     */
    public static Map<String, String> parseUrlForParams(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }

        // Get only query params: www.example.com/?ref=test&key=value ->
        // ref=test&key=value.
        String[] urlParts = url.split("\\?");
        if (urlParts.length <= 1) {
            return null;
        }

        String query = urlParts[1];
        if (query == null || query.isEmpty()) {
            return null;
        }

        // Remove special param values: ref=test&key=value#chat ->
        // ref=test&key=value ; #chat.
        String[] queryParams = query.split("#");
        String reference = null;
        if (queryParams.length > 1) {
            reference = queryParams[1];
        }

        // Parse query string:
        // ref=test&key=value#chat -> {ref:test, key:value, #ref:chat}
        Map<String, String> urlParamsMap = parseQueryStringForParams(queryParams[0]);

        // Defensive only, since queryParams[0] is empty only when the query starts with "#", which
        // gives null here.
        if (urlParamsMap == null) {
            urlParamsMap = new HashMap<String, String>();
        }

        // Save special param values for later: {ref:test, key:value, #ref:chat}
        urlParamsMap.put(REFERENCE_KEY, reference);

        return urlParamsMap;
    }

    /**
     * Looks for parameters in the URL and separates them into distinguishable key
     * value pairs.
     *
     * @param query Query string
     *
     * @return A Map of key value pairs from the URL
     */
    public static Map<String, String> parseQueryStringForParams(String query) {
        if (query == null || query.isEmpty()) {
            return null;
        }

        String[] pairs = query.split("&");
        Map<String, String> queryParams = new HashMap<String, String>();
        for (String pair : pairs) {
            String key = null;
            String value = null;
            // Only the first "=" splits; in "a=b=c" the value is "b=c". A key without "=" maps
            // to "".
            String[] keyValue = pair.split("=", 2);
            try {
                if (keyValue.length > 0) {
                    key = URLDecoder.decode(keyValue[0], C.connection.setting.characterEncoding);
                }
                if (keyValue.length > 1) {
                    value = URLDecoder.decode(keyValue[1], C.connection.setting.characterEncoding);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (key != null) {
                // Repeated keys keep the last value.
                queryParams.put(key, value == null ? "" : value);
            }
        }

        return queryParams;
    }

    /**
     * Build url parameters string.
     *
     * @param protocol Url protocol.
     * @param baseUrl Base url. Must not have trailing "/".
     * @param endpoint Endpoint path appended to the base url.
     * @param params Query parameters.
     */
    public static String buildUrl(String protocol, String baseUrl, String endpoint, HashMap<String, Object> params) {
        // The result always ends in "/" when the endpoint is empty, and the params are then
        // ignored.
        String url = protocol + "://" + baseUrl + "/";
        if (!endpoint.equals("")) {
            url += endpoint;
            if (!params.isEmpty()) {
                url += "?" + urlEncodeUTF8(params);
            }
        }
        return url;
    }

    /**
     * Url encode utf8 string value.
     *
     * @param s String value.
     */
    private static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // On encoding failure the raw text is used unencoded.
            return s;
        }
    }

    /**
     * Url encode map data.
     *
     * @param map Map data.
     */
    private static String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Keys and values are each encoded, so "&" or "=" inside them cannot split a pair.
            // Order follows the map's iteration order, which a HashMap does not fix.
            sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())));
        }
        return sb.toString();
    }
}
