// Stand-in for the Android Image Cropper library's crop screen (not served at all): cuts the centre of the given image to the
// requested aspect ratio, saves it as a JPEG in the cache and returns its Uri; an unreadable image returns RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent vIntent = getIntent();
        try (InputStream vInput = getContentResolver().openInputStream(vIntent.getData())) {
            Bitmap vSource = BitmapFactory.decodeStream(vInput);
            int vAspectX = vIntent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), vAspectY = vIntent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            int vWidth = vSource.getWidth(), vHeight = vSource.getHeight();
            if (vAspectX > 0 && vAspectY > 0) {
                vWidth = Math.min(vWidth, vHeight * vAspectX / vAspectY);
                vHeight = vWidth * vAspectY / vAspectX;
            }
            Bitmap vCropped = Bitmap.createBitmap(vSource, (vSource.getWidth() - vWidth) / 2, (vSource.getHeight() - vHeight) / 2, vWidth, vHeight);
            File vFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream vOutput = new FileOutputStream(vFile)) {
                vCropped.compress(Bitmap.CompressFormat.JPEG, 90, vOutput);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(vFile)));
        } catch (Exception e) {
            Log.e("CropImageActivity", "Cannot crop " + vIntent.getData(), e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
