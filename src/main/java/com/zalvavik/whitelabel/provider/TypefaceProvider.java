/*
 * Loads font files from the app's "fonts/" asset folder by name and caches each Typeface in a
 * shared map. Callers lock on that map, so concurrent requests load a given font only once.
 */
package com.zalvavik.whitelabel.provider;

import android.content.Context;
import android.graphics.Typeface;

import com.zalvavik.whitelabel.component.App;

import java.util.HashMap;
import java.util.Map;

public class TypefaceProvider {
    private static Map<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(String name) {
        return getTypeface(App.getContext(), name);
    }
    public static Typeface getTypeface(Context context, String name) {
        synchronized (typefaces) {
            Typeface tf = typefaces.get(name);
            if (tf == null) {
                String path = "fonts/" + name;
                tf = Typeface.createFromAsset(context.getAssets(), path);
                // Only non-null results are cached, so a failed load is tried again on the next
                // call.
                if (tf != null) typefaces.put(name, tf);
            }
            return tf;
        }
    }
}
