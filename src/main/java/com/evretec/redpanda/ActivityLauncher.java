/*
 * Static helper that starts an intent from a given activity; it is never instantiated.
 */
package com.evretec.redpanda;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
