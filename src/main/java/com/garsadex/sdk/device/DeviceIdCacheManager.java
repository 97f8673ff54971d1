package com.garsadex.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Keeps a device id that stays the same across launches: a random UUID made once and cached in
 * the app's SharedPreferences.
 */
public class DeviceIdCacheManager {

    private static final String PREFS_NAME = "garsadex_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static DeviceIdCacheManager sInstance;

    private String mDeviceId;

    private DeviceIdCacheManager() {
    }

    public static synchronized DeviceIdCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceIdCacheManager();
        }
        return sInstance;
    }

    /**
     * Loads the cached device id, or makes a new one and caches it.
     */
    public synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        mDeviceId = deviceId;
    }
}
