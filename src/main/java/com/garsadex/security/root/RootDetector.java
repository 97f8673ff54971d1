package com.garsadex.security.root;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/app/Superuser.apk",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/data/local/su",
            "/su/bin/su",
    };

    /**
     * True when the build is signed with test keys or an su binary (or Superuser.apk) is present.
     */
    public static boolean isRooted() {
        if (Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
