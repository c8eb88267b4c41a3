/*
 * Robolectric tests that launch the gallery through the package's launch intent, wait for
 * asynchronously loaded pictures, and compare the centre pixel of each shown bitmap with that of
 * its decoded asset. StartApp and WallpaperTest reuse the static helpers. Pictures appear only
 * when the test idles the main looper, because ImageLoader posts its results there.
 */
package com.evretec.redpanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the centre-colour comparisons
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** Starts the activity that the manifest names as the launcher, as Android would. */
    static Gallery89288 launchGallery() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher activity is not the gallery, before setup runs
        // its lifecycle.
        assertEquals(Gallery89288.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Gallery89288.class, launch).setup().get();
    }

    /** Runs the main thread until every image view under root has its picture, for 10 s at most. */
    static void awaitImages(View root) throws InterruptedException {
        // Sleeping lets the ImageLoader thread decode, and idling runs the posted callbacks that
        // set the drawables; 1000 tries of 10 ms bound the wait.
        for (int tries = 0; tries < 1000 && !imagesLoaded(root); tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("images loaded", imagesLoaded(root));
    }

    /**
     * A view holding no image views counts as loaded. A group is loaded only when all of its
     * descendants are.
     */
    private static boolean imagesLoaded(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!imagesLoaded(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The colour at the centre of a picture, where each placeholder photo has its own shape. */
    static int centreColour(Bitmap bitmap) {
        // Integer division picks the middle; a 320x240 bitmap is read at pixel (160, 120).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Decodes the asset directly, without ImageLoader, to give the expected colour independently
     * of the app.
     */
    static int assetCentreColour(String assetPath) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(assetPath)) {
            return centreColour(BitmapFactory.decodeStream(in));
        }
    }

    static int shownCentreColour(ImageView view) {
        return centreColour(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void galleryOpensTitledWithEveryPhotoAsSquareThumbnailInGrid() throws Exception {
        Gallery89288 gallery = launchGallery();
        awaitImages(gallery.recyclerView);

        assertEquals("Red Panda Wallpaper", gallery.getSupportActionBar().getTitle());
        // The gallery is the top screen, so Up must be off.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Robolectric's screen is 320 px wide: a third of its shorter side is 106 px, which
        // leaves a remainder, so onCreate makes 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        // One cell per photo, all on screen. The loop below reads child i for file i, relying on
        // these three cells.
        assertEquals(3, gallery.recyclerView.getChildCount());
        String[] files = gallery.getResources().getStringArray(R.array.Gallery89288_photo_index_files);
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = gallery.recyclerView.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getWidth());
            assertEquals(80, thumbnail.getHeight());
            // Thumbnails are expected to come from the index files, not from the full photo files.
            assertEquals(assetCentreColour("Gallery89288/gallery_0/" + files[i]), shownCentreColour(thumbnail));
        }
    }

    @Test
    public void tapOnThumbnailOpensThatPhotoAndUpReturns() throws Exception {
        Gallery89288 gallery = launchGallery();
        String[] files = gallery.getResources().getStringArray(R.array.Gallery89288_photo_files);
        // Each pass taps a different cell and checks the screen opened for it.
        for (int position = 1; position <= 2; position++) {
            gallery.recyclerView.getChildAt(position).performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass sees only its own
            // tap.
            Intent started = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Gallery89288_Content.class.getName(), started.getComponent().getClassName());

            // The recorded intent carries index_position, so the content screen loads the tapped
            // photo.
            Gallery89288_Content content = Robolectric.buildActivity(Gallery89288_Content.class, started).setup().get();
            ImageView photo = content.findViewById(R.id.photo);
            // Waits on the photo view itself; its drawable arrives through ImageLoadRequest once
            // the looper runs.
            awaitImages(photo);
            assertEquals(assetCentreColour("Gallery89288/gallery_0/" + files[position]), shownCentreColour(photo));

            assertNotNull(content.getSupportActionBar());
            // Up is on here because AndromoActivity.onCreate enables it when a parent class name
            // is present.
            assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                    content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            // Home reaches AndromoActivity.onOptionsItemSelected, which calls onBackPressed and so
            // finishes the screen.
            shadowOf(content).clickMenuItem(android.R.id.home);
            assertTrue(content.isFinishing());
        }
    }
}
