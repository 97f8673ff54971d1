/*
 * Exercises the sandbox layer through the SDK facade: policy JSON given to updatePolicy reaches
 * named Config objects held by ConfigManager, and the registered Business objects react by
 * changing windows, overlay views and activity starts. Most tests start with init(0x40) on the
 * fresh state SdkTestCase builds. They then idle the main looper, because onPolicyUpdate work is
 * posted rather than run inline. Config fields without getters are read by reflection, so renaming
 * them breaks these tests at run time, not compile time.
 */
package com.garsadex.sandbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.SdkTestCase;
import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.clipboard.ClipboardBusiness2;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessApi29;
import com.garsadex.sandbox.business.watermark.WaterMarkView;
import com.garsadex.sandbox.common.Business;
import com.garsadex.sandbox.common.isolation.DataIsolationManager;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.config.Config;
import com.garsadex.sandbox.config.WaterMarkConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SandboxTest extends SdkTestCase {
    /**
     * Config names init is expected to register, all disabled at first; BusinessManager holds
     * seven businesses, so names and businesses are not one to one.
     */
    private static final String[] NAMES = {"clipboard", "other_app_clipboard", "file_operation",
            "share_restriction", "other_app_share_restriction", "capture_screen", "water_mark", "shortcut"};

    /**
     * Reads the private enabled field by reflection and unboxes it, so the field must stay a
     * boolean or Boolean.
     */
    private static boolean enabled(String name) {
        return (Boolean) getField(ConfigManager.getConfig(name), "enabled");
    }

    @Test
    public void startCreatesDisabledConfigsAndSevenBusinesses() {
        init(0x40);
        for (String name : NAMES) {
            assertNotNull(name, ConfigManager.getConfig(name));
            assertFalse(name, enabled(name));
        }
        assertEquals(7, BusinessManager.getBusinesses().size());
        // The API 29 accessor must return the ClipboardBusiness2 singleton, and that same object
        // must be registered, so hooks and policy updates reach one instance.
        Business clip = ClipboardBusinessApi29.getInstance();
        assertTrue(clip instanceof ClipboardBusiness2);
        assertTrue(BusinessManager.getBusinesses().contains(clip));
    }

    @Test
    public void policyUpdatesConfigsInPlace() {
        init(0x40);
        // Clipboard enabled shows up as the hook_all method being enabled, and flag 5 as
        // getPermittedCopyLen() 5.
        sdk.updatePolicy("{\"clipboard\":{\"enabled\":true,\"mode\":12,\"flag\":5},"
                + "\"file_operation\":{\"enabled\":true,\"bindMode\":true,\"whiteList\":[\"/d\"]},"
                + "\"share_restriction\":{\"enabled\":true,\"mode\":1,\"whiteAppList\":[\"a.b\"]},"
                + "\"water_mark\":{\"enabled\":true,\"text\":\"T\",\"rotateDegree\":30,\"showUsername\":true}}");
        ClipboardConfig clip = (ClipboardConfig) ConfigManager.getConfig("clipboard");
        assertTrue(clip.isMethodEnable("hook_all"));
        assertEquals(12, clip.getMode());
        assertEquals(5, clip.getPermittedCopyLen());
        Config file = ConfigManager.getConfig("file_operation");
        assertFalse("enabled fixed by the initial empty policy", file.isMethodEnable("getContentProvider"));
        assertTrue((Boolean) getField(file, "bindMode"));
        assertEquals(new HashSet<>(Arrays.asList("/d")), getField(file, "whiteList"));
        Config share = ConfigManager.getConfig("share_restriction");
        assertTrue(share.isMethodEnable("startActivity"));
        assertEquals(1, share.getMode());
        WaterMarkConfig wm = (WaterMarkConfig) ConfigManager.getConfig("water_mark");
        assertTrue(wm.isMethodEnable("add"));
        assertEquals("T", wm.text);
        // The policy angle of 30 is stored negated as -30f, and showUsername alone gives flags 2.
        assertEquals(-30f, wm.rotateDegree, 0f);
        assertEquals(2, wm.flags);

        // The second policy omits clipboard; the clipboard config stays the same object but is
        // switched off, so a missing section means disabled, not unchanged.
        sdk.updatePolicy("{\"share_restriction\":{\"enabled\":true,\"whiteAppList\":[\"c.d\"]},"
                + "\"water_mark\":{\"enabled\":true,\"showTimestamp\":true}}");
        assertSame(clip, ConfigManager.getConfig("clipboard"));
        assertFalse(clip.isMethodEnable("hook_all"));
        // showTimestamp adds to the earlier showUsername value, 2 becoming 6, so flags carry over
        // between updates.
        assertEquals(6, wm.flags);
        // White lists merge as well: a.b from the first policy and c.d from the second both land
        // in the from and to sets.
        Set<String> both = new HashSet<>(Arrays.asList("a.b", "c.d"));
        assertEquals(both, getField(share, "allowShareFromPackages"));
        assertEquals(both, getField(share, "allowShareToPackages"));
    }

    @Test
    public void onPolicyUpdateRunsLaterOnMainLooper() {
        init(0x40);
        // Drains work queued by init, so the only task posted afterwards is the one this test
        // watches.
        shadowOf(Looper.getMainLooper()).idle();
        final Looper[] ran = new Looper[1];
        // Adding straight to the static list makes this business get the next policy update like
        // the built-in ones.
        BusinessManager.businesses.add(new Business() {
            @Override
            public void installHookCallback() {
            }

            @Override
            public void onPolicyUpdate() {
                ran[0] = Looper.myLooper();
            }
        });
        sdk.updatePolicy("{\"capture_screen\":{\"enabled\":true}}");
        assertTrue(enabled("capture_screen"));
        // The config is already applied, but onPolicyUpdate has not run until the main looper is
        // idled.
        assertNull(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ran[0]);
    }

    @Test
    public void pasteIsolatedOnlyForForeignNonWhiteListedApps() {
        init(0x40);
        // The app's own package and the white-listed one are not isolated; an unlisted package is.
        sdk.setWhiteAppList(new String[]{"com.white.app"}, new String[0]);
        DataIsolationManager.IsolateEvent in = DataIsolationManager.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN;
        assertFalse(DataIsolationManager.needIsolateForEvent(in, context.getPackageName()));
        assertFalse(DataIsolationManager.needIsolateForEvent(in, "com.white.app"));
        assertTrue(DataIsolationManager.needIsolateForEvent(in, "com.other.app"));
    }

    @Test
    public void addConfigRejectsInvalidAndReplacesByName() {
        // Runs without init; after the rejected calls (null config, empty name, null name) the map
        // holds only x.
        Config first = new Config(), second = new Config();
        ConfigManager.addConfig("x", first);
        ConfigManager.addConfig("y", null);
        ConfigManager.addConfig("", second);
        ConfigManager.addConfig(null, second);
        assertEquals(1, ConfigManager.get().mConfigMaps.size());
        assertSame(first, ConfigManager.getConfig("x"));
        // A second add under the same name replaces the entry instead of adding one.
        ConfigManager.addConfig("x", second);
        assertSame(second, ConfigManager.getConfig("x"));
        assertEquals(1, ConfigManager.get().mConfigMaps.size());
    }

    /**
     * Applies a policy, then idles the main looper so posted onPolicyUpdate work finishes before
     * assertions.
     */
    private void policy(String json) {
        sdk.updatePolicy(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void captureScreenPolicySetsAndClearsFlagSecure() {
        init(0x40);
        policy("{\"capture_screen\":{\"enabled\":true}}");
        Window window = activity().getWindow();
        assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // An empty policy turns capture_screen off, and the flag is cleared on the window that is
        // already open.
        policy("{}");
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void waterMarkViewShowsPolicyTextAndLoginUser() {
        init(0x40);
        // With no listener set, the password login still records the login user that showUsername
        // displays.
        sdk.setAuthResultListener(null);
        sdk.startPasswordAuth("https://vpn.example.com", "alice", "pw");
        policy("{\"water_mark\":{\"enabled\":true,\"text\":\"ACME internal\",\"showUsername\":true}}");
        ViewGroup decor = (ViewGroup) activity().getWindow().getDecorView();
        // The watermark view is expected as the decor view's last child, on top of the content.
        View view = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(Arrays.asList("ACME internal", "alice"), ((WaterMarkView) view).lines());
        policy("{}");
        assertEquals(-1, decor.indexOfChild(view));
    }

    @Test
    public void shareRestrictionBlocksStartsToAppsOutsideTheWhiteList() {
        init(0x40);
        policy("{\"share_restriction\":{\"enabled\":true,\"whiteAppList\":[\"com.corp.mail\"]}}");
        Activity activity = activity();
        activity.startActivity(new Intent().setClassName("com.other.app", "com.other.app.Main"));
        activity.startActivity(new Intent().setClassName("com.corp.mail", "com.corp.mail.Main"));
        Intent started = ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "getNextStartedActivity");
        assertEquals("com.corp.mail", started.getComponent().getPackageName());
        // The start to com.other.app was dropped, so after the allowed start the queue is empty.
        assertNull(ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "getNextStartedActivity"));
    }
}
