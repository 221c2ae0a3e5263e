/*
 * Array helpers that join arrays into one new array keeping the first array's runtime component
 * type, using a reflection-based copy on old platform levels.
 */
package com.zalvavik.whitelabel.util;

import android.os.Build;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtil {
    /**
     * Concatenates the given arrays into a new array.
     */
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        T[] result;
        // On API level 8 and below the reflective copyOf is used instead of Arrays.copyOf; both
        // return an array whose runtime component type matches first's.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            result = copyOfObjectArray(first, totalLength);
        } else {
            result = Arrays.copyOf(first, totalLength);
        }
        int offset = first.length;
        for (T[] array : rest) {
            // Example: first of length 2 plus rest arrays of lengths 3 and 1 gives a result of
            // length 6, with the rest copied in at offsets 2 and 5.
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static Object copyOf(Object original, int newLength) {
        final int oldLength = Array.getLength(original);
        final Class<?> type = original.getClass().getComponentType();
        final Object copy = Array.newInstance(type, newLength);
        // Math.min lets newLength truncate the copy or extend it, in which case the extra slots
        // keep their default values.
        System.arraycopy(original, 0, copy, 0, Math.min(oldLength, newLength));
        return copy;
    }

    public static <T> T[] copyOfObjectArray(T[] original, int newLength) {
        return (T[]) copyOf(original, newLength);
    }
}
