package com.evretec.redpanda;

import android.content.Context;
import android.preference.PreferenceManager;

public final class SettingsReader {

    private static final String DISPLAY_MODE = "display_mode";
    private static final int GRID_VIEW = 1;

    private SettingsReader() {
    }

    /** The saved display mode: 1 for a grid, 0 for a list; a grid when none is saved. */
    public static int readDisplayMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(DISPLAY_MODE, GRID_VIEW);
    }
}
