package com.garsadex.sdk.utils;

import android.os.Build;

public final class VersionUtils {

    /**
     * Intent.setClipData and getClipData exist from API 16 (Jelly Bean).
     */
    public static boolean supportsIntentClipData() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
