// Stand-in for Google Mobile Ads' MobileAds (not served by the registry): nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context) {
    }
}
