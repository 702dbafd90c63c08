package com.norvalia.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the device's camera app and hands it back as a Bitmap; TopupRequest uses it
 * for the proof of a top-up request.
 */
public class ImagePicker {

    /**
     * Opens the camera app; the photo comes back to the activity's onActivityResult with
     * requestCode.
     */
    public static void openCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /**
     * The photo of a camera result: the picture at the result's Uri when it has one, else the
     * thumbnail in its "data" extra. Null when the result was cancelled or holds no picture.
     */
    public static Bitmap getBitmap(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bundle extras = data.getExtras();
        return extras == null ? null : (Bitmap) extras.get("data");
    }
}
