/*
 * Stand-in for the ad network's banner loader: the ad network is not part of this project, so
 * no ad is fetched and the banner area is left empty.
 */
package com.evretec.redpanda;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {

    private AdBannerLoader() {
    }

    public static void loadBanner(Activity activity, LinearLayout bannerLayout) {
    }
}
