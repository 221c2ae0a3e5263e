package com.zalvavik.whitelabel.util;

/**
 * Helpers for integer view tags used as ids.
 */
public class TagUtil {
    /**
     * Determines if this tag is an ID (via {@link TagUtil#isIdTag(Object)}) and, if so,
     * extracts it and returns it. Otherwise, returns 0
     * @param tag Object to check and extract from
     * @return int the extracted ID, and 0 if the tag wasn't an ID
     */
    public static int getIdFromTag(Object tag) {
        // Any tag that is not an Integer of zero or more maps to 0, so 0 is both a valid id and
        // the "not an id" result.
        return TagUtil.isIdTag(tag) ? ((Integer) tag).intValue() : 0;
    }

    /**
     * Checks if input tag is an ID. This is a relatively strict requirement, allowing
     * today only for integer tags.
     * @param tag Object to check
     * @return true if this is an ID and false if not
     */
    public static boolean isIdTag(Object tag) {
        return TagUtil.isNonZeroIntegerTag(tag);
    }

    /**
     * Checks if this tag is a non-negative integer
     * @param tag Tag item to check
     * @return true if this is a non-negative integer, and false if not
     */
    public static boolean isNonZeroIntegerTag(Object tag) {
        // Despite its name this accepts zero; only negative values and non-Integer tags are
        // rejected.
        return tag != null && tag instanceof Integer && (Integer) tag >= 0;
    }
}
