package com.garsadex.sandbox.business.file.jni;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the sandbox's file store off shared storage on Android 11 (R) and later, where the
 * legacy folder is no longer reachable. The move runs once; a "done" marker in SharedPreferences
 * records it.
 */
public class CryptoFilesManager {

    private static final String TAG = "CryptoFilesManager";

    private static final String PREFS_NAME = "garsadex_sandbox_migration";
    private static final String KEY_MIGRATED = "android11_migrated";

    private static CryptoFilesManager sInstance;

    /** The last migration failed. */
    private boolean mMigrationFailed;

    private CryptoFilesManager() {
    }

    public static synchronized CryptoFilesManager getInstance() {
        if (sInstance == null) {
            sInstance = new CryptoFilesManager();
        }
        return sInstance;
    }

    /**
     * The old store on shared storage: the folder garsadex/(package name)/sandbox in external storage.
     */
    public static File getLegacySandboxDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(),
                "garsadex/" + context.getPackageName() + "/sandbox");
    }

    /**
     * The new store in app-private storage: the folder sandbox in the app's files dir.
     */
    public static File getPrivateSandboxDir(Context context) {
        return new File(context.getFilesDir(), "sandbox");
    }

    /**
     * True on Android 11+ when the legacy folder holds something and has not been migrated yet.
     */
    public boolean isNeedConversionDataOnAndroid11(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        if (context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_MIGRATED, false)) {
            return false;
        }
        File[] children = getLegacySandboxDir(context).listFiles();
        return children != null && children.length > 0;
    }

    /**
     * Moves the legacy store into private storage when needed, in the calling thread.
     */
    public synchronized void doConVersionDataAndMigrate(Context context) {
        if (!isNeedConversionDataOnAndroid11(context)) {
            return;
        }
        File from = getLegacySandboxDir(context);
        File to = getPrivateSandboxDir(context);
        SFLogN.info(TAG, "migrate %s to %s", from, to);
        boolean ok = false;
        try {
            ok = move(from, to);
            if (ok) {
                ok = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean(KEY_MIGRATED, true).commit();
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "migrate failed", e);
        }
        mMigrationFailed = !ok;
        SFLogN.info(TAG, "migrate %s", ok ? "succeeded" : "failed");
    }

    /**
     * Waits while another thread migrates; the caller runs the migration itself, so startIfNeed
     * starts none.
     *
     * @return false when the last migration failed, else true
     */
    public synchronized boolean waitingMigratingIfNeed(boolean startIfNeed) {
        return !mMigrationFailed;
    }

    /**
     * Moves src to dst: a rename when possible, else a recursive copy and delete. Existing files
     * in dst are overwritten.
     */
    private static boolean move(File src, File dst) throws IOException {
        if (!dst.exists() && src.renameTo(dst)) {
            return true;
        }
        if (src.isDirectory()) {
            if (!dst.isDirectory() && !dst.mkdirs()) {
                SFLogN.error(TAG, "mkdirs failed: " + dst);
                return false;
            }
            File[] children = src.listFiles();
            if (children == null) {
                SFLogN.error(TAG, "list failed: " + src);
                return false;
            }
            boolean ok = true;
            for (File child : children) {
                ok &= move(child, new File(dst, child.getName()));
            }
            return ok && src.delete();
        }
        copy(src, dst);
        return src.delete();
    }

    private static void copy(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            StreamUtils.copy(in, out);
            out.close();
            out = null;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }
}
