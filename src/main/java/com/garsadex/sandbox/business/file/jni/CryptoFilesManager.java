package com.garsadex.sandbox.business.file.jni;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garsadex.sdk.Internal.GarsadexCore;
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

    /** A migration is running; guarded by this. */
    private boolean mMigrating;
    /** A migration has run in this process; guarded by this. */
    private boolean mMigrationRan;
    /** The last migration failed; guarded by this. */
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
     * The old store on shared storage: &lt;external storage&gt;/garsadex/&lt;package&gt;/sandbox.
     */
    public static File getLegacySandboxDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(),
                "garsadex/" + context.getPackageName() + "/sandbox");
    }

    /**
     * The new store in app-private storage: &lt;files dir&gt;/sandbox.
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
     * Moves the legacy store into private storage when needed. Runs in the calling thread; if
     * another thread is migrating, waits for it first.
     */
    public void doConVersionDataAndMigrate(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        synchronized (this) {
            waitWhileMigrating();
            if (!isNeedConversionDataOnAndroid11(context)) {
                return;
            }
            mMigrating = true;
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
        } finally {
            synchronized (this) {
                mMigrating = false;
                mMigrationRan = true;
                mMigrationFailed = !ok;
                notifyAll();
            }
        }
        SFLogN.info(TAG, "migrate %s", ok ? "succeeded" : "failed");
    }

    /**
     * Waits while another thread migrates. If startIfNeed is true and no migration has run yet,
     * runs it here, with the SDK's context.
     *
     * @return false when the migration failed, else true
     */
    public boolean waitingMigratingIfNeed(boolean startIfNeed) {
        synchronized (this) {
            waitWhileMigrating();
            if (!startIfNeed || mMigrationRan) {
                return !mMigrationFailed;
            }
        }
        Context context = GarsadexCore.getContext();
        if (context != null) {
            doConVersionDataAndMigrate(context);
        }
        synchronized (this) {
            return !mMigrationFailed;
        }
    }

    /**
     * Blocks until no migration runs; the caller holds the lock. An interrupt does not end the
     * wait, but is kept for the caller.
     */
    private void waitWhileMigrating() {
        boolean interrupted = false;
        while (mMigrating) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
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
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }
}
