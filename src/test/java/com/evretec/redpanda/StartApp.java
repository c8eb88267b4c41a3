package com.evretec.redpanda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start, run by the README's start command and left out of the plain test run: Robolectric
 * stands in for the device and opens the launcher activity that the manifest names. It prints the
 * screen's title and the thumbnails shown, and saves a picture of the window as target/gallery.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Gallery89288 gallery = GalleryTest.launchGallery();
        GalleryTest.awaitImages(gallery.recyclerView);

        System.out.println("Screen: " + gallery.getSupportActionBar().getTitle());
        String[] files = gallery.getResources().getStringArray(R.array.Gallery89288_photo_index_files);
        for (int i = 0; i < gallery.recyclerView.getChildCount(); i++) {
            View cell = gallery.recyclerView.getChildAt(i);
            ImageView thumbnail = cell.findViewById(R.id.thumbnail);
            System.out.printf("Thumbnail %d: %s, %dx%d px at x=%d y=%d, centre colour #%06x%n", i + 1,
                    files[i], thumbnail.getWidth(), thumbnail.getHeight(), cell.getLeft(), cell.getTop(),
                    GalleryTest.shownCentreColour(thumbnail) & 0xFFFFFF);
        }

        View window = gallery.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/gallery.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/gallery.png");
    }
}
