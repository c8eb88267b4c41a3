package android.app.wallpaper;

/**
 * Test support, not app code: Robolectric 4.18.1's WallpaperManager shadow names this class of
 * Android 16, which the SDK 35 framework lacks; without it WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
