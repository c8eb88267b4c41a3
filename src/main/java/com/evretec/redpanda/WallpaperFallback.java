package com.evretec.redpanda;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The system's own wallpaper picker, for when no app takes the "Set as" chooser. Both checks
 * decide from the platform version: from FROYO the photo is exported to the shared Pictures
 * folder that "Set as" reads, and from GINGERBREAD the picker is used as the fallback.
 */
public final class WallpaperFallback {

    private WallpaperFallback() {
    }

    public static boolean isChooserPreferred() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
