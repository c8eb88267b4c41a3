package com.evretec.redpanda;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** An ImageView waiting for an asset; its tag holds the asset path while the load is wanted. */
public class ImageLoadRequest {

    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadRequest(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    /** Sets the drawable unless the view has since been bound to another path. */
    void onLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
