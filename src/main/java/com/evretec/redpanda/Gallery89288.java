/*
 * Shows the photos bundled under the app's assets as a grid of square thumbnails, opens a detail
 * screen for a tapped photo, and offers a long-press context menu. Choosing wallpaper checks
 * storage permission, copies the asset into a public Pictures folder, registers it with MediaStore
 * and hands it to a "set as" chooser. On older devices it streams the asset straight into
 * WallpaperManager instead. The wallpaperPending flag links the direct path to a broadcast
 * receiver that announces success; that receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.evretec.redpanda;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery89288 extends AndromoActivity implements ItemClickListener {
    /**
     * Read once when the class loads; it gates the wallpaper menu entry, the context menu listener
     * and both wallpaper methods.
     */
    private static boolean wallpaperEnabled = !MarketIntentHelper.isWallpaperRestricted();
    private static boolean shareEnabled = false;
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();
    /**
     * Context menu group ids; onContextItemSelected switches on the group and reads the photo
     * position from the item id.
     */
    private static final int CONTEXT_WALLPAPER = 1;
    private static final int CONTEXT_SHARE = 3;

    /**
     * Values for layoutMode, which picks the layout manager in onCreate.
     */
    private static final int GRID_VIEW = 1;
    private static final int LIST_VIEW = 0;

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    /**
     * Kept as a field so the rationale dialog's click listener can pass the same code to
     * requestPermissions later.
     */
    int pendingRequestCode;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private int pendingPosition;
    /**
     * -1 means not yet read; onCreate loads it from settings only in that case.
     */
    int displayMode = -1;
    private int lastIndex = -1;
    /**
     * True from just before a direct setStream call until the receiver reports the change or the
     * call fails.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both are computed from the display size in onCreate; the width is also the adapter's
     * thumbnail edge.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Starts as GRID_VIEW, so onCreate builds a GridLayoutManager with spacing decoration.
     */
    private int layoutMode = GRID_VIEW;
    protected RecyclerView.LayoutManager layoutManager;

    @TargetApi(Build.VERSION_CODES.FROYO)
    private @Nullable Uri saveToGallery(int position, boolean wallpaper) {
        // The returned path is relative to the APK assets, or empty when the array entry is empty.
        String filePath = getPhotoPath(position);
        if (filePath != "") {
            Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                String fileName = fileUri.getLastPathSegment();
                // The extension keeps its leading period, as uniqueFileUri expects; a name
                // without a period has no extension.
                String fileExtension = fileName == null || fileName.lastIndexOf(".") < 0 ? ""
                        : fileName.substring(fileName.lastIndexOf("."));

                // In wallpaper mode the base name becomes "wallpaper" and keeps the asset's
                // extension, so "panda.png" is saved as "wallpaper.png", or "wallpaper1.png" if
                // that name is taken.
                if (wallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.lastIndexOf(".") < 0 ? ""
                                : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    // Without a usable name, a normal save falls back to "image.jpg".
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File pictureDirectory;
                // On API 8 and above the public Pictures directory is used; older devices build
                // the same path under external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Red Panda Wallpaper");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Red Panda Wallpaper");
                }

                // Created on first use so the copy below has a folder to write into.
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }
                fileUri = null;
                String exportFilePath = pictureDirectory.getAbsolutePath();
                if (exportFilePath != null) {
                    exportFilePath = uniqueFileUri(exportFilePath, fileName, fileExtension);
                }
                if (exportFilePath != null) {
                    fileUri = Uri.parse(exportFilePath);
                }
                File exportFile = null;
                if (fileUri != null) {
                    // getPath strips the file scheme back to the absolute path the copy writes to.
                    exportFile = new File(fileUri.getPath());
                }
                if (exportFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK; otherwise
                        // it throws an IOException, which is printed here, and null is returned.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(afd, exportFile);
                        // Add the image to the gallery app
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        // Asking the media scanner to scan the new file lets gallery apps list it.
                        sendBroadcast(intent);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        fileUri = null;
                    }
                }
                // fileUri is null when the copy failed.
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Returns a MediaStore content URI for the file. It first looks up an existing row whose DATA
     * column equals the absolute path, for example id 42 gives EXTERNAL_CONTENT_URI/42. Otherwise
     * it inserts a new row, but only if the file exists. It returns null when neither step gives a
     * URI.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri mediaUri = null;
        String absoluteFilePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID },
                Media.DATA + "=? ", new String[] { absoluteFilePath }, null);
        if (cursor != null) {
            // Only the first matching row is used if several share the path.
            if (cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(Media._ID));
                mediaUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(imageId));
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        // The insert covers the case where the scan broadcast sent by saveToGallery has not yet
        // added the row.
        if (mediaUri == null) {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(Media.DATA, absoluteFilePath);
                mediaUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
                        values);
            }
        }
        return mediaUri;
    }

    /**
     * Generates a unique file URI in the given directory by appending a sequence number to the
     * base filename.
     * @param basePath The base directory in which the file should be created.
     * @param baseFileName The base filename without the extension.
     * @param extension The extension of the file, including the initial period.
     * @return A file URI that does not collide with existing files.
     */
    private static String uniqueFileUri(String basePath, String baseFileName, String extension) {
        // The counter goes between name and extension: if "wallpaper.jpg" and "wallpaper1.jpg"
        // exist, the loop stops at "wallpaper2.jpg".
        int counter = 0;
        String fileName = baseFileName + extension;
        File file = new File(basePath, fileName);
        boolean fileExists = file.exists();
        while (fileExists) {
            counter++;
            fileName = baseFileName + counter + extension;
            file = new File(basePath, fileName);
            fileExists = file.exists();
        }
        // The path is rebuilt by string concatenation with the scheme in front, and saveToGallery
        // parses it back.
        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8192-byte chunks; any read, write or close error is
     * printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            int read = 0;
            for (;;) {
                read = is.read(buffer);
                // read returns -1 only at end of stream; a partial chunk is written with its real
                // length.
                if (read == -1) {
                    break;
                }
                os.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Closing the buffered output flushes its last bytes, so a failure there still reaches
            // the caller as an IOException.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }  catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * The position must lie within the photo_files array; it is used as the same index the adapter
     * uses for its thumbnail array.
     */
    private String getPhotoPath(int position) {
        Resources res = getResources();
        String[] filesArray = res.getStringArray(R.array.Gallery89288_photo_files);
        String filePath = "";
        if (!"".equals(filesArray[position])) {
            filePath = "Gallery89288/gallery_0" + "/" + filesArray[position];
        }
        return filePath;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // From API 9 on, and whenever the fallback prefers it, the chooser path is taken; only
            // older devices set the stream directly here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperFallback.isChooserPreferred()) {
                setAsViaChooser(index);
            } else {
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    try {
                        // Set before setStream because the wallpaper-changed broadcast can arrive
                        // while or after the call runs, and the receiver only reacts while this is
                        // true.
                        wallpaperPending = true;
                        InputStream data = getResources().getAssets().open(filePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            // The stream is closed in the finally block even if setStream throws.
                            wallpaperManager.setStream(data);
                        } finally {
                            data.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        // On failure the flag is cleared so a later unrelated wallpaper change
                        // shows no success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setAsViaChooser(int index) {
        if (wallpaperEnabled) {
            String filePath = getPhotoPath(index);
            if (filePath != "") {
                // wallpaperEnabled is true on this branch, so the copy is saved under the
                // "wallpaper" name.
                Uri fileUri = saveToGallery(index, wallpaperEnabled);
                // MediaStore needs a filesystem path, so the file URI is turned back into a File
                // first.
                Uri mediaUri = fileUri == null ? null : findOrInsertMediaUri(this, new File(fileUri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The receiving app gets read and write access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // Needed for chooser targets that start in their own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // If no chooser app is found, fallback if the device supports it.
                        if (WallpaperFallback.isSupported()) {
                            WallpaperFallback.launch(this);
                        } else {
                            // With neither a chooser nor a fallback, the asset is streamed
                            // straight to WallpaperManager, as in setAsWallpaper.
                            try {
                                if (filePath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream data = getResources().getAssets().open(filePath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(data);
                                        } finally {
                                            data.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored: the wallpaper is simply not set.
                            }
                        }
                    }
                } else {
                    // Reached when copying or MediaStore registration gave no URI.
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reacts to the system wallpaper-changed broadcast registered in onCreate.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes made while no direct set is pending produce no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title string is used for the toolbar in onCreate.
        return getString(R.string.Gallery89288_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Resource array naming the classes that can act as this screen's parent.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" style key.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored when the menu was built; -1 is handed to the
        // superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // The group id identifies the action, for example CONTEXT_WALLPAPER (1) or CONTEXT_SHARE
        // (3).
        switch (item.getGroupId()) {
            case CONTEXT_WALLPAPER:
                if (wallpaperEnabled) {
                    // The request code and position are stored because the permission result
                    // arrives later in onRequestPermissionsResult, which reads pendingPosition.
                    pendingRequestCode = REQUEST_WRITE_EXTERNAL_STORAGE;
                    pendingPosition = position;
                    // Without the storage permission, the public Pictures copy in saveToGallery
                    // cannot be written.
                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // If the user denied the permission before, a dialog explains why; only
                        // its OK button goes on to request the permission.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener clickListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery89288.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                            }
                                        }
                                    };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRequestCode);
                        }
                    } else {
                        // When the permission is already granted, the wallpaper is set at once,
                        // with no callback.
                        setAsWallpaper(pendingPosition);
                    }
                }
                break;
            // Group 2 is consumed here without any action.
            case 2:
                break;
            case CONTEXT_SHARE:
                if (shareEnabled) {
                    // shareFile returns null for an empty photo path, and then no activity is
                    // started.
                    Intent intent = shareFile(position);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole create-to-destroy lifetime so a broadcast arriving after the
        // user leaves the chooser is still seen.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        if (displayMode == -1) {
            displayMode = SettingsReader.readDisplayMode(this);
        }
        setToolbarTitle(R.string.Gallery89288_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The column width is a third of the shorter side. Example 1000x1500: min(333, 500) =
            // 333, 1000 / 333 = 3 columns.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            // Add a column when the width does not divide evenly.
            if (columnCount < (double) display.getWidth() / (double) columnWidth) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;
            // Safe to promise because every thumbnail has the same fixed square size.
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case GRID_VIEW:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case LIST_VIEW:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The column width is passed as the thumbnail edge even when a list layout is chosen.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == GRID_VIEW) {
                // Spacing of 4.0 is added only between grid cells.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads the banner into the content ad layout; onDelayedAdLoad repeats the call.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onItemClick(int position) {
        try {
            // The detail activity is looked up by name; if the class cannot be found, the tap does
            // nothing.
            Class contentActivityClass = Class.forName("com.evretec.redpanda.Gallery89288_Content");
            Intent i = new Intent(this, contentActivityClass);
            // Clears any activities above an existing detail screen instead of stacking another
            // one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped index from the "index_position" extra.
            i.putExtra("index_position", position);
            ActivityLauncher.startActivity(this, i);
        } catch (ClassNotFoundException cnfe) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // If the permission request was canceled then grantResults will be empty.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    // pendingPosition was saved in onContextItemSelected before the request was
                    // made.
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a share chooser whose stream is a content URI under the app's asset provider
     * authority followed by the asset path. It returns null when sharing is off or the path is
     * empty.
     */
    private Intent shareFile(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The type is fixed to JPEG whatever the asset's extension is.
            shareIntent.setType("image/jpeg");
            String photoUri = getPhotoPath(position);
            if (photoUri != "") {
                Uri uri = Uri.parse("content://com.evretec.redpanda.provider.FileAssetProvider/" + photoUri);
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        /**
         * The thumbnail list comes from the photo_index_files array, and its length sets the item
         * count.
         */
        int photoFilesRes = R.array.Gallery89288_photo_index_files;
        Resources resources;
        String[] photoFiles;

        /**
         * Holds one thumbnail view and forwards taps and context menu requests for its position.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener listener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View view, int thumbnailSize, ItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The view is made square, with thumbnailSize pixels on each side.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The holder's current adapter position is passed to the activity, which uses
                    // it as the photo index.
                    final int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The position is stored as the item id and read back in
                    // onContextItemSelected.
                    menu.add(CONTEXT_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private int thumbnailSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesRes);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // Builds the same asset folder prefix as getPhotoPath, but from the index file
                    // array.
                    final String filePath = "Gallery89288"
                            + "/"
                            + "gallery_0"
                            + "/" + photoFiles[position];
                    ImageLoadRequest request = new ImageLoadRequest(holder.thumbnail, filePath);
                    // The tag records which path the view is waiting for; when the loader returns
                    // a cached drawable at once, it is shown and the tag is cleared.
                    holder.thumbnail.setTag(filePath);
                    BitmapDrawable memoryCacheDrawable = imageLoader.loadDrawable(filePath, request);
                    if (memoryCacheDrawable != null) {
                        holder.thumbnail.setImageDrawable(memoryCacheDrawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater comes from the parent's context, so the row picks up the RecyclerView's
            // theme.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v, thumbnailSize, listener);
        }
    }
}
