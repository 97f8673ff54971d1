package com.garsadex.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garsadex.sdk.utils.SFLogN;

/**
 * Reads values the app declares in its manifest.
 */
public class StoreInfoManager {

    private static final String TAG = "StoreInfoManager";

    private static StoreInfoManager sInstance;

    private StoreInfoManager() {
    }

    public static synchronized StoreInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new StoreInfoManager();
        }
        return sInstance;
    }

    /**
     * The value for key in the application's manifest meta-data, as a string; null when it is absent or
     * the package cannot be read.
     */
    public String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            SFLogN.error(TAG, "getMetaData failed, key: " + key, e);
            return null;
        }
    }
}
