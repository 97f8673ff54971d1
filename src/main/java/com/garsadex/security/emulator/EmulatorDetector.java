package com.garsadex.security.emulator;

import android.os.Build;

/**
 * Tells whether the app runs on an emulator, from the android.os.Build values.
 */
public class EmulatorDetector {

    private static EmulatorDetector sInstance;

    private EmulatorDetector() {
    }

    public static synchronized EmulatorDetector getInstance() {
        if (sInstance == null) {
            sInstance = new EmulatorDetector();
        }
        return sInstance;
    }

    /**
     * True when a Build value matches a known emulator (SDK emulator, Genymotion, VirtualBox).
     * The values are read on each call.
     */
    public boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String hardware = Build.HARDWARE;
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "sdk".equals(product)
                || "google_sdk".equals(product)
                || product.startsWith("sdk_gphone")
                || "vbox86p".equals(product)
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86");
    }
}
