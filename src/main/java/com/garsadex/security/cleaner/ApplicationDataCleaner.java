/*
 * Empties the app's private storage through its Context. The files, cache and shared_prefs folders
 * are emptied in place, and each database is dropped by name. A delete that fails is logged, and
 * the rest of the work carries on.
 */
package com.garsadex.security.cleaner;

import android.content.Context;
import android.os.Build;

import com.garsadex.sdk.utils.SFLogN;

import java.io.File;

/**
 * Deletes the app's own data: files, cache, shared preferences and databases.
 */
public class ApplicationDataCleaner {

    private static final String TAG = "ApplicationDataCleaner";

    private final Context mContext;

    public ApplicationDataCleaner(Context context) {
        mContext = context;
    }

    public void clean() {
        SFLogN.info(TAG, "clean application data");
        deleteContents(mContext.getFilesDir());
        deleteContents(mContext.getCacheDir());
        // getDataDir exists from API 24; on earlier versions, ApplicationInfo.dataDir names the
        // same folder.
        File dataDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? mContext.getDataDir()
                : new File(mContext.getApplicationInfo().dataDir);
        deleteContents(new File(dataDir, "shared_prefs"));
        for (String name : mContext.databaseList()) {
            mContext.deleteDatabase(name);
        }
    }

    /**
     * Deletes everything inside dir, recursively; dir itself is kept.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null when the folder is missing or cannot be listed.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are deleted first, because File.delete fails on a folder that is not empty.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            if (!child.delete()) {
                SFLogN.error(TAG, "delete failed: " + child);
            }
        }
    }
}
