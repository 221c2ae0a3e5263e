package com.zalvavik.whitelabel.component.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * Decodes a drawable resource off the UI thread, sampled down to the size asked for, and sets it
 * on the ImageView. Only resource sources are served, the one kind that can be set here.
 */
public class AsyncImageViewHelper {

    private ImageView imageView;
    private DisplayUtil.DecodeSourceType sourceType;
    private Resources resources;
    private int resourceId;

    public AsyncImageViewHelper(ImageView imageView, DisplayUtil.DecodeSourceType sourceType, Resources resources) {
        this.imageView = imageView;
        this.sourceType = sourceType;
        this.resources = resources;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Nothing is decoded for an unmeasured view (0 width or height) or a missing resource (id 0).
     */
    public void fetch(int width, int height) {
        if (sourceType != DisplayUtil.DecodeSourceType.RESOURCE || resourceId == 0 || width <= 0 || height <= 0) {
            return;
        }
        new AsyncTaskExecutor<Void, Void, Bitmap>(
                new DisplayUtil.ImageViewUpdateThread(imageView, width, height, resources, resourceId), false).execute();
    }
}
