/*
 * Tests MobileSecurity calls that need no login: init rules, process and sub-app checks, logging,
 * device checks, data wipe, legacy data migration and argument checks. Each test gets a fresh
 * instance from SdkTestCase and reads package-private fields such as mFlags directly.
 */
package com.garsadex.sdk.Internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.garsadex.SdkTestCase;
import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.utils.SFLogN;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MobileSecurityTest extends SdkTestCase {

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Creates the parent directories, writes the four bytes of data and returns the file for later
     * checks.
     */
    private static File write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("data".getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void initSdkFixesFlagsOnceAndRejectsBadInput() {
        init(0);
        // Flags 0 are stored as 0x402, so init adds bits of its own.
        assertEquals(0x402, sdk.mFlags);
        // A second initSDK on the same instance changes nothing: the mode stays VPN and the flags
        // stay 0x402.
        sdk.initSDK(context, SFSDKMode.MODE_SANDBOX, 0x40, null);
        assertEquals(SFSDKMode.MODE_VPN, sdk.mSDKMode);
        assertEquals(0x402, sdk.mFlags);

        // Flag 0x4000 and an extras map with a null key are both rejected up front.
        assertThrows(IllegalArgumentException.class,
                () -> new MobileSecurity().initSDK(context, SFSDKMode.MODE_VPN, 0x4000, null));
        Map<SFSDKExtras, String> extras = new HashMap<>();
        extras.put(null, "v");
        assertThrows(IllegalArgumentException.class,
                () -> new MobileSecurity().initSDK(context, SFSDKMode.MODE_VPN, 0, extras));

        sdk.close();
        assertThrows(SFException.class, () -> sdk.getSdkVersion());
    }

    @Test
    public void processAndSubApp() {
        assertTrue(sdk.isMainProcess(context));
        // A null context counts as not the main process.
        assertFalse(sdk.isMainProcess(null));

        assertFalse(sdk.isSubApp(context));
        Bundle meta = new Bundle();
        meta.putString("host_data", "host");
        // Putting host_data into the app's meta-data makes isSubApp true.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = meta;
        assertTrue(sdk.isSubApp(context));
    }

    @Test
    public void debugLogAndPackLog() throws Exception {
        init(0);
        sdk.enableDebugLog(true);
        // Debug lines are written to sdk.log only while debug logging is on.
        SFLogN.debug("T", "line-debug-on");
        sdk.enableDebugLog(false);
        SFLogN.debug("T", "line-debug-off");

        File log = new File(sdk.getSDKLogDir(), "sdk.log");
        assertEquals(new File(context.getFilesDir(), "sdklog"), log.getParentFile());
        String text = read(log);
        assertTrue(text.contains("line-debug-on"));
        assertFalse(text.contains("line-debug-off"));

        String zip = new File(context.getCacheDir(), "log.zip").getAbsolutePath();
        // packLog returns the path it was given, and the zip holds sdk.log; an empty path gives
        // null.
        assertEquals(zip, sdk.packLog(zip));
        try (ZipFile zf = new ZipFile(zip)) {
            ZipEntry e = zf.getEntry("sdk.log");
            byte[] b = new byte[(int) e.getSize()];
            new java.io.DataInputStream(zf.getInputStream(e)).readFully(b);
            assertTrue(new String(b, "UTF-8").contains("line-debug-on"));
        }
        assertNull(sdk.packLog(""));
    }

    @Test
    public void emulatorAndRootFromBuild() {
        init(0);
        assertFalse(sdk.isRunOnEmulator());
        assertFalse(sdk.isDeviceRooted());
        // Changing the Build fields after init flips both checks, so each call reads Build again.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_x86/x:14/eng");
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertTrue(sdk.isRunOnEmulator());
        assertTrue(sdk.isDeviceRooted());
    }

    @Test
    public void keyguardSecure() {
        init(0);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(sdk.isKeyguardSecure());
        shadowOf(km).setIsKeyguardSecure(true);
        assertTrue(sdk.isKeyguardSecure());
    }

    @Test
    public void clearApplicationDataDeletesAppData() throws Exception {
        init(0);
        File file = write(new File(context.getFilesDir(), "dir/f.txt"));
        File cache = write(new File(context.getCacheDir(), "c.txt"));
        assertTrue(context.getSharedPreferences("p", 0).edit().putString("k", "v").commit());
        File prefs = new File(context.getDataDir(), "shared_prefs/p.xml");
        assertTrue(prefs.exists());
        context.openOrCreateDatabase("d.db", 0, null).close();
        assertTrue(context.getDatabasePath("d.db").exists());

        // Removes files along with their emptied directories, plus cache, shared preferences and
        // databases.
        sdk.clearApplicationData();
        assertFalse(file.exists());
        assertFalse(file.getParentFile().exists());
        assertFalse(cache.exists());
        assertFalse(prefs.exists());
        assertFalse(context.getDatabasePath("d.db").exists());
    }

    @Test
    public void migrateLegacySandboxData() throws Exception {
        // Resets the CryptoFilesManager singleton so the legacy directory is resolved for this
        // test's context.
        ReflectionHelpers.setStaticField(CryptoFilesManager.class, "sInstance", null);
        File legacy = CryptoFilesManager.getLegacySandboxDir(context);
        write(new File(legacy, "sub/a.txt"));
        assertTrue(sdk.isNeedMigrateData(context));

        // Migration moves files with their subpaths into files/sandbox and deletes the originals.
        sdk.doMigrateSandBoxData(context);
        assertEquals("data", read(new File(context.getFilesDir(), "sandbox/sub/a.txt")));
        assertFalse(new File(legacy, "sub/a.txt").exists());
        assertFalse(sdk.isNeedMigrateData(context));
        write(new File(legacy, "b.txt"));
        // Once migrated, new files in the legacy directory do not make migration needed again.
        assertFalse(sdk.isNeedMigrateData(context));
    }

    @Test
    public void optionsAndPolicyArgumentChecks() {
        init(0x40);
        SFSDKOptions key = SFSDKOptions.OPTIONS_KEY_SECONDARY_AUTH;
        // Valid JSON options are stored and returned verbatim.
        sdk.setSDKOptions(key, "{\"authType\":7}");
        assertEquals("{\"authType\":7}", sdk.getOptions(key));
        assertThrows(IllegalArgumentException.class, () -> sdk.setSDKOptions(null, "{}"));
        assertThrows(IllegalArgumentException.class, () -> sdk.setSDKOptions(key, ""));
        assertThrows(IllegalArgumentException.class, () -> sdk.setSDKOptions(key, "x"));
        assertThrows(IllegalArgumentException.class, () -> sdk.updatePolicy(""));
        assertThrows(IllegalArgumentException.class, () -> sdk.updatePolicy("x"));

        MobileSecurity plain = new MobileSecurity();
        plain.initSDK(context, SFSDKMode.MODE_VPN, 0, null);
        try {
            // Without flag 0x40, even the well-formed policy {} is rejected.
            assertThrows(IllegalArgumentException.class, () -> plain.updatePolicy("{}"));
        } finally {
            plain.close();
        }
    }
}
