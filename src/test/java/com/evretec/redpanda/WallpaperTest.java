/*
 * Robolectric tests of the gallery's "Set as wallpaper" flow, driven through the long-press menu.
 * setUp routes the media store authority to LegacyMediaStore and resolves the Pictures/Red Panda
 * Wallpaper export folder. The tests cover the exported bytes, the media scan broadcast, the
 * ACTION_ATTACH_DATA chooser and the storage permission request with its rationale. They also
 * cover the failure toast, the system picker fallback and a direct WallpaperManager write.
 * Version-dependent branches are reached by rewriting Build.VERSION.SDK_INT and restoring it
 * afterwards.
 */
package com.evretec.redpanda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Both the permission granted to the shadow application and the array the request must carry.
     */
    private static final String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    /**
     * JUnit makes a new test instance per test, so stored paths and row ids start over each time.
     */
    private LegacyMediaStore mediaStore = new LegacyMediaStore();
    private File exportDir;

    /**
     * The device's media store as an app with legacy storage sees it, where a row may name its
     * file by path (_data); Robolectric's own media store refuses that column.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * A row's id is its path's index plus one, so ids start at 1 in insertion order. Inserting
         * the same path twice adds a second row, while query finds the first.
         */
        private final List<String> paths = new ArrayList<>();
        /**
         * Kept so a test can check that the caller closed the cursor it was given.
         */
        private Cursor lastCursor;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the first selection argument is matched against stored paths; the selection
            // text itself is ignored. An unknown path gives an empty cursor.
            int index = paths.indexOf(args[0]);
            if (index >= 0) {
                // MatrixCursor.addRow needs one value per column, so this single id value fits
                // only a one-column projection.
                cursor.addRow(new Object[] {index + 1});
            }
            return lastCursor = cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The first insert returns the given uri with /1 appended, the second with /2.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Makes the app's media store queries and inserts reach mediaStore for this test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Red Panda Wallpaper");
    }

    /** Long-presses the thumbnail and picks "Set as wallpaper" from its context menu. */
    private static void chooseSetAsWallpaper(Gallery89288 gallery, int position) {
        // The long press opens a context menu dialog, which must be titled "Photo" with exactly
        // one entry.
        gallery.recyclerView.getChildAt(position).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals("Set as wallpaper", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        // Runs work posted by the menu choice before the test inspects results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] asset(int position) throws Exception {
        String[] files = app.getResources().getStringArray(R.array.Gallery89288_photo_files);
        try (InputStream in = app.getAssets().open("Gallery89288/gallery_0/" + files[position])) {
            // available() is taken as the full size, and a single read must fill the buffer, or
            // the assert fails.
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        }
    }

    /** Checks the "Set as" chooser for the exported copy's media row, and returns that row. */
    private Uri assertSetAsChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Masks out other flags and requires both grant flags to be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(MediaStore.AUTHORITY, attach.getData().getAuthority());
        return attach.getData();
    }

    @Test
    public void setAsWallpaperSavesEachPhotoUnderNextFreeNameAndOffersSetAs() throws Exception {
        // Granted up front so the export runs without a permission request.
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        Gallery89288 gallery = GalleryTest.launchGallery();

        chooseSetAsWallpaper(gallery, 0);
        // The first export takes wallpaper.jpg. The second, below, must take wallpaper1.jpg
        // because the first file still exists.
        File first = new File(exportDir, "wallpaper.jpg");
        assertArrayEquals(asset(0), Files.readAllBytes(first.toPath()));
        // The first recorded broadcast must be the media scan of exactly that file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(first.getAbsolutePath(), scan.getData().getPath());
        Uri firstRow = assertSetAsChooser(shadowOf(gallery).getNextStartedActivity());
        // The app must close the cursor it used to look up the file's row.
        assertTrue(mediaStore.lastCursor.isClosed());

        chooseSetAsWallpaper(gallery, 2);
        assertArrayEquals(asset(2), Files.readAllBytes(new File(exportDir, "wallpaper1.jpg").toPath()));
        // A different file must get its own media row, so the chooser may not reuse the first uri.
        assertNotEquals(firstRow, assertSetAsChooser(shadowOf(gallery).getNextStartedActivity()));
    }

    @Test
    public void aCopyThatCannotBeSavedIsToastedAsAFailure() throws Exception {
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        Gallery89288 gallery = GalleryTest.launchGallery();
        // A file where the export folder should be leaves nowhere to save the copy.
        exportDir.getParentFile().mkdirs();
        // Only succeeds if nothing exists yet at the folder's path.
        assertTrue(exportDir.createNewFile());

        chooseSetAsWallpaper(gallery, 0);
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        // After the failure no chooser may be started.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void permissionIsAskedForAndOnlyAGrantSetsTheChosenPhoto() throws Exception {
        Gallery89288 gallery = GalleryTest.launchGallery();
        ShadowActivity shadow = shadowOf(gallery);

        chooseSetAsWallpaper(gallery, 1);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The request must carry code 2, which the results below answer.
        assertEquals(2, request.requestCode);
        assertArrayEquals(WRITE_STORAGE, request.requestedPermissions);
        // Robolectric records the request as a started activity with this action. Consuming it
        // here keeps it from being taken later for the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // Nothing may be exported before the grant.
        assertFalse(exportDir.exists() && exportDir.list().length > 0);

        // Cancelled: the results are empty and nothing is set.
        gallery.onRequestPermissionsResult(2, WRITE_STORAGE, new int[0]);
        // A denial must set nothing either.
        gallery.onRequestPermissionsResult(2, WRITE_STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        // Granted both in the shadow and in the results array, so the app sees the permission held
        // whichever it reads.
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        gallery.onRequestPermissionsResult(2, WRITE_STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        // Position 1, chosen before the request, is the photo exported, so the choice survives the
        // permission round trip.
        assertArrayEquals(asset(1), Files.readAllBytes(new File(exportDir, "wallpaper.jpg").toPath()));
        assertSetAsChooser(shadow.getNextStartedActivity());
    }

    @Test
    public void rationaleDialogAsksOnlyOnOk() {
        Gallery89288 gallery = GalleryTest.launchGallery();
        // Forces the rationale branch, where a dialog appears before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_STORAGE[0], true);

        chooseSetAsWallpaper(gallery, 0);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the rationale must leave no request recorded.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        chooseSetAsWallpaper(gallery, 0);
        rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only OK leads to a request, with the same code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsAppTheSystemPickerOpens() {
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        // With activity checking on, starting an intent that nothing resolves fails. Only
        // ACTION_SET_WALLPAPER is given a resolving activity here.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Gallery89288 gallery = GalleryTest.launchGallery();

        chooseSetAsWallpaper(gallery, 0);
        // The fallback opens the system picker instead of the chooser.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPickerTheWallpaperIsWrittenAndItsChangeToastedOnce() throws Exception {
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        // No resolve info is added, so neither the chooser nor the picker can start.
        shadowOf(app).checkActivities(true);
        Gallery89288 gallery = GalleryTest.launchGallery();
        // A change made elsewhere shows nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // FROYO prefers "Set as" but has no system picker to fall back on.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by later tests, so it is restored in finally even if
        // the choice throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.FROYO);
        try {
            chooseSetAsWallpaper(gallery, 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The photo reached the system wallpaper through WallpaperManager.
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A change broadcast after this app's write produces the success toast.
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second change broadcast shows nothing, so one write yields one success toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
