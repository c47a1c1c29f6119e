/*
 * Looks up MIME types by extension and writes a bitmap into the shared image collection through
 * MediaStore, in a folder under the pictures directory.
 */
package com.lib.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.OutputStream;

public class FileUtil {

    public static String getMimeTypeFromExtension(String extension) {
        // The extension comes without a dot, as in png; an unknown one gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Writes the bitmap in that format into the device's pictures, album folder album; true when it was written.
     */
    public static boolean addBitmapToAlbumPicture(Context context, Bitmap bitmap, String album, String fileName,
                                                  String mimeType, Bitmap.CompressFormat format) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the folder is given as a relative path, so album PhotoAlbum lands in
            // Pictures/PhotoAlbum. Earlier versions need the full file path in DATA, with the
            // folder made first.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + album);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, fileName).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        // Any exception while inserting the row, opening its stream or compressing gives false
        // rather than propagating.
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                return bitmap.compress(format, 100, out);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
