/*
 * Maps a throwable to a user-facing message when it is a Facebook Connect cancellation, and to
 * null otherwise.
 */
package com.zalvavik.whitelabel.util;

import androidx.annotation.Nullable;

import com.facebook.FacebookOperationCanceledException;

public class ExceptionUtil {
    public static @Nullable
    String checkNotableExternalCause(Throwable throwable) {
        if (throwable instanceof FacebookOperationCanceledException) {
            return "You cancelled the Facebook Connect process.";
        }

        return null;
    }
}
