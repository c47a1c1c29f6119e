/*
 * Keeps the running application in a static field for code that has no Context, and sets up the
 * Fresco image pipeline once when the process starts.
 */
package com.gg;

import android.app.Application;
import android.content.res.Resources;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.BitmapPoolType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoderOptions;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs; ResUtil and the toast tests read it, so they work only after the
     * application has been created.
     */
    private static MyApplication sInstance;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Fresco without its native libraries.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setPoolFactory(new PoolFactory(PoolConfig.newBuilder().setBitmapPoolType(BitmapPoolType.DUMMY).build()));
        builder.experiment().setNativeCodeDisabled(true);
        builder.experiment().setPlatformDecoderOptions(new PlatformDecoderOptions(true, true));
        // This must finish before any pipeline call such as FrescoUtil.getBitmapFromUrl, which
        // uses the pipeline that Fresco.initialize sets up.
        Fresco.initialize(this, builder.build(), null, false);
    }

    public String getMatchString(Resources resources, int resId) {
        return resources.getString(resId);
    }
}
