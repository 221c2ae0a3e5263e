package com.zalvavik.whitelabel.progress;

/**
 * Receives the progress reported by a ClaimProgress.
 */
public interface ProgressListener<T> {
    void onProgressUpdate(T value);
}
