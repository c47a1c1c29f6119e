/*
 * Asks Fresco's pipeline for a decoded image at a URL, optionally resized, and reports the bitmap
 * or a failure to the listener on the main thread.
 */
package com.image.fresco;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtil {

    public interface BitmapListener {
        void onGetBitmapSuccess(String url, Bitmap bmp);

        void onGetBitmapFailed(String url);
    }

    /** The bitmap is valid only while onGetBitmapSuccess runs, on the main thread. */
    public static void getBitmapFromUrl(final String url, int width, int height, final BitmapListener listener) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // Both sizes must be positive to resize; 0 or a negative value for either decodes at full
        // size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        // The UI-thread executor runs the callbacks at once when the result arrives on the main
        // thread, and posts them to it otherwise.
        Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A decoded result that is not a bitmap arrives as null and is reported as a
                // failure, like a failed fetch.
                if (bitmap == null) {
                    listener.onGetBitmapFailed(url);
                } else {
                    listener.onGetBitmapSuccess(url, bitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                listener.onGetBitmapFailed(url);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
