/*
 * A single loader shared by every caller. loadDrawable answers from an LRU cache keyed by asset
 * path, or queues a decode on one background thread and posts the result back to the main looper.
 * The cache is written only from that posted runnable, and the request is notified there too, so
 * ImageLoadRequest can touch its view directly. Callers must tag the view with the path before
 * calling, because a miss returns null and the drawable arrives later.
 */
package com.evretec.redpanda;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes asset images off the main thread and keeps them in a memory cache of an eighth of the
 * heap.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> memoryCache;
    /**
     * One worker thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        resources = context.getApplicationContext().getResources();
        // The budget is in bytes because sizeOf returns bitmap byte counts; for example, a 256 MB
        // heap limit gives a 32 MB cache.
        memoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Synchronized so racing first calls build one instance. Only the application context's
     * resources are kept, so the activity passed in is not retained.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset at once. Otherwise returns null and decodes the
     * asset in the background; on the main thread it is then cached and handed to the request.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable cached = memoryCache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two misses for the same path before the first decode finishes both decode the asset, and
        // the later put replaces the earlier entry.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                // A failed read posts nothing, so the request is never notified and its view keeps
                // the tag.
                if (drawable != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            memoryCache.put(assetPath, drawable);
                            request.onLoaded(drawable);
                        }
                    });
                }
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(assetPath);
            return new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
        } catch (IOException ioe) {
            Log.w("ImageLoader", "Cannot read " + assetPath, ioe);
            return null;
        } finally {
            // The stream is closed whether or not decoding succeeded; a failure to close is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
