package com.obneno.ring.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Decodes the image at uri, subsampled to fit maxWidth x maxHeight and turned upright per its
     * EXIF orientation. Returns null when it cannot be read. ExifInterface(InputStream) needs API
     * 24; the caller uses this form from API 29.
     */
    public static Bitmap decodeBitmapWithOrientationMax(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            int degrees;
            // The stream is opened three times because the EXIF read, the bounds pass and the
            // pixel pass each need it from the start.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                degrees = getDegrees(new ExifInterface(in));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Only outWidth and outHeight are filled in; no pixels are decoded.
                BitmapFactory.decodeStream(in, null, options);
            }
            // This also clears inJustDecodeBounds, so the next decode returns pixels.
            setSampleSize(options, degrees, maxWidth, maxHeight);
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // An undecodable image gives a null bitmap, which rotate passes through.
            return rotate(bitmap, degrees);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same for a file path.
     */
    public static Bitmap decodeBitmapWithOrientationMax(String path, int maxWidth, int maxHeight) {
        int degrees;
        try {
            // Only the EXIF read can fail with an exception here; a failed decode comes back as
            // null instead.
            degrees = getDegrees(new ExifInterface(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options, degrees, maxWidth, maxHeight);
        return rotate(BitmapFactory.decodeFile(path, options), degrees);
    }

    private static int getDegrees(ExifInterface exif) {
        // The flipped and transposed orientations count as 0: the image is left unrotated.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Picks the smallest power of two that makes the decoded size fit after rotation, and turns
     * the bounds-only decode into a full one.
     */
    private static void setSampleSize(BitmapFactory.Options options, int degrees, int maxWidth, int maxHeight) {
        // At 90 or 270 degrees the stored width becomes the shown height, so the sides are swapped
        // before being compared with the limits.
        int width = degrees % 180 == 0 ? options.outWidth : options.outHeight;
        int height = degrees % 180 == 0 ? options.outHeight : options.outWidth;
        int sampleSize = 1;
        // Rounded up, as the decoder rounds the subsampled size.
        while ((width + sampleSize - 1) / sampleSize > maxWidth || (height + sampleSize - 1) / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
