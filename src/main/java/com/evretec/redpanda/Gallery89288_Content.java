/*
 * Builds the full-photo screen. The base onCreate sets photo_content_main first, so R.id.photo
 * exists when the tapped index is mapped to an asset path and handed to ImageLoader. The view's
 * tag holds the path it still awaits. A cache hit is shown at once and the tag is cleared. On a
 * miss, the background load lands later through ImageLoadRequest, and only if the tag still
 * matches.
 */
package com.evretec.redpanda;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the full photo at the "index_position" extra that the gallery's tap sends. */
public class Gallery89288_Content extends AndromoActivity {
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery89288_activity_title);
        // Defaults to 0 when the extra is absent, so a bare intent shows the first photo.
        int position = getIntent().getIntExtra("index_position", 0);
        String filePath = "Gallery89288/gallery_0" + "/"
                + getResources().getStringArray(R.array.Gallery89288_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // Tagged before the load starts, because ImageLoadRequest.onLoaded sets the picture only
        // while the tag equals this path.
        photo.setTag(filePath);
        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(filePath,
                new ImageLoadRequest(photo, filePath));
        // Null means a cache miss. The view then keeps its tag until the posted decode arrives.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery89288_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_content_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up appears only when activity_000_content_classes holds a non-empty name. The helper
        // does not read the theme argument.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
