// Stand-in for the Android Image Cropper library's CropImage (not served at all): starts CropImageActivity, which cuts the
// image to the aspect ratio, and reads the cropped image's Uri back from its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    // The library's own request code, which the crop result comes back under.
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_ASPECT_X = "aspectX", EXTRA_ASPECT_Y = "aspectY";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {

        private final Uri mSource;
        private int mAspectX, mAspectY;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        // The crop here has no flip controls, so there is nothing to allow or forbid.
        public ActivityBuilder setAllowFlipping(boolean flipping) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            mAspectX = aspectRatioX;
            mAspectY = aspectRatioY;
            return this;
        }

        public void start(Activity activity) {
            Intent vIntent = new Intent(activity, CropImageActivity.class).setData(mSource);
            vIntent.putExtra(EXTRA_ASPECT_X, mAspectX).putExtra(EXTRA_ASPECT_Y, mAspectY);
            activity.startActivityForResult(vIntent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;

        private ActivityResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
