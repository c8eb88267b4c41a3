package com.evretec.redpanda;

public final class MarketIntentHelper {

    /** Whether the store this build is published on forbids setting wallpapers; this one does not. */
    private static final boolean WALLPAPER_RESTRICTED = false;

    private MarketIntentHelper() {
    }

    public static boolean isWallpaperRestricted() {
        return WALLPAPER_RESTRICTED;
    }
}
