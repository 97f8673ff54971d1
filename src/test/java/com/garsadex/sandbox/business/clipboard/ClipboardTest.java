/*
 * Checks how the SDK's clipboard business wraps the system IClipboard service. start() puts a
 * recording dynamic proxy into ClipboardManager.mService before init, so the SDK wraps that proxy,
 * and svc is read back afterwards as the wrapper the app uses. The reached map shows which calls
 * fell through to the proxy. Clipboard traffic between sandboxed apps travels as broadcasts that
 * the tests send and collect through Robolectric's shadow Application.
 */
package com.garsadex.sandbox.business.clipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.garsadex.SdkTestCase;
import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.common.res.Strings;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClipboardTest extends SdkTestCase {
    private static final String CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    /**
     * What the proxy returns from getPrimaryClip, so a test can tell system data from sandbox data
     * by identity.
     */
    private final ClipData systemClip = ClipData.newPlainText("sys", "system text");
    // the original service: method name -> last arguments, and whether a clipboard callback passed the call on
    private final Map<String, Object[]> reached = new HashMap<>();
    private final Map<String, Boolean> viaCallback = new HashMap<>();
    private Object original;
    private IClipboard svc;
    private String pkg;
    private int told;
    /**
     * Counts change notifications and records whether each one arrived by way of
     * ClipboardHookCallback.
     */
    private final IOnPrimaryClipChangedListener listener = new IOnPrimaryClipChangedListener.Stub() {
        @Override
        public void dispatchPrimaryClipChanged() {
            told++;
            viaCallback.put("dispatchPrimaryClipChanged", viaMiuiCallback());
        }
    };

    /**
     * True when any frame on the current stack belongs to a class whose name ends in
     * .ClipboardHookCallback.
     */
    private static boolean viaMiuiCallback() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().endsWith(".ClipboardHookCallback")) return true;
        }
        return false;
    }

    private void start(boolean enabled, int mode) {
        ClipboardManager cm = context.getSystemService(ClipboardManager.class);
        // The proxy records each call's arguments and call path, returns systemClip for
        // getPrimaryClip, throws for clearPrimaryClip, and otherwise returns false or null.
        original = Proxy.newProxyInstance(IClipboard.class.getClassLoader(), new Class<?>[]{IClipboard.class}, (p, m, a) -> {
            reached.put(m.getName(), a);
            viaCallback.put(m.getName(), viaMiuiCallback());
            if (m.getName().equals("getPrimaryClip")) return systemClip;
            if (m.getName().equals("clearPrimaryClip")) throw new SecurityException("denied");
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
        // Must happen before init, so the SDK takes the proxy as the base service it wraps.
        ReflectionHelpers.setField(cm, "mService", original);
        init(0x40);
        policy(enabled, mode, 0);
        // Read after init, so svc is what now sits in mService: the wrapper, not the proxy.
        svc = ReflectionHelpers.getField(cm, "mService");
        pkg = context.getPackageName();
    }

    private void policy(boolean enabled, int mode, int flag) {
        sdk.updatePolicy("{\"clipboard\":{\"enabled\":" + enabled + ",\"mode\":" + mode + ",\"flag\":" + flag + "}}");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void copy(String text) throws Exception {
        svc.setPrimaryClip(ClipData.newPlainText("l", text), pkg, null, 0, 0);
    }

    private String paste() throws Exception {
        return svc.getPrimaryClip(pkg, null, 0, 0).getItemAt(0).getText().toString();
    }

    private void receive(String action, String from, String text) {
        // Sandbox broadcasts name the sender in extra_packagename and carry the text as the
        // intent's ClipData; idling lets receivers run.
        Intent intent = new Intent(action).putExtra("extra_packagename", from).putExtra("extra_latest", 1);
        intent.setClipData(ClipData.newPlainText("o", text));
        context.sendBroadcast(intent);
        idle();
    }

    /**
     * Latest sent broadcast with the given action, or null if none was sent.
     */
    private Intent sent(String action) {
        Intent last = null;
        for (Intent i : shadowOf((Application) context).getBroadcastIntents()) {
            if (action.equals(i.getAction())) last = i;
        }
        return last;
    }

    @Test
    public void copyAndPasteStayInSandbox() throws Exception {
        start(true, 8);
        assertFalse(svc.hasPrimaryClip(pkg, null, 0, 0));
        svc.addPrimaryClipChangedListener(listener, pkg, null, 0, 0);
        ClipData clip = ClipData.newPlainText("label", "secret");
        svc.setPrimaryClip(clip, pkg, null, 0, 0);
        assertEquals(1, told);
        assertSame(clip, svc.getPrimaryClip(pkg, null, 0, 0));
        assertEquals("label", svc.getPrimaryClipDescription(pkg, null, 0, 0).getLabel());
        assertTrue(svc.hasPrimaryClip(pkg, null, 0, 0));
        assertTrue(svc.hasClipboardText(pkg, null, 0, 0));
        // With mode 8 enabled, nothing reached the system service, yet the listener fired once and
        // the same ClipData object comes back.
        assertTrue(reached.isEmpty());
        svc.removePrimaryClipChangedListener(listener, pkg, null, 0, 0);
        copy("again");
        // Still 1 after removal, so the listener was dropped.
        assertEquals(1, told);
        assertEquals("again", paste());
        // Switching to mode 10 keeps the stored clip.
        policy(true, 10, 0);
        assertTrue(svc.hasPrimaryClip(pkg, null, 0, 0));
        assertTrue(svc.hasClipboardText(pkg, null, 0, 0));
    }

    @Test
    public void copyTellsOtherSandboxAppsOnlyInMode4() throws Exception {
        start(true, 8);
        copy("quiet");
        // Copies in mode 8 send no change broadcast.
        assertNull(sent(CHANGED));
        List<Intent> heard = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(CHANGED));
        policy(true, 4, 0);
        copy("shared");
        idle();
        Intent sent = sent(CHANGED);
        assertEquals("shared", sent.getClipData().getItemAt(0).getText().toString());
        assertEquals(pkg, sent.getStringExtra("extra_packagename"));
        // The mode 4 broadcast was sent, but this receiver heard nothing until
        // PERMISSION_SECURE_CLIPBOARD was granted; the next copy then arrives.
        assertTrue(heard.isEmpty());
        shadowOf((Application) context).grantPermissions(ClipboardBusiness2.PERMISSION_SECURE_CLIPBOARD);
        copy("to holders");
        idle();
        assertEquals(1, heard.size());
    }

    @Test
    public void pastesOtherAppsSecureClipUnlessIsolated() throws Exception {
        start(true, 8);
        sdk.setWhiteAppList(new String[]{"com.other.safe"}, new String[0]);
        receive(CHANGED, "com.other.safe", "from safe");
        // A clip from a white-listed app is pasted as is; one from an unlisted app becomes the
        // isolation text.
        assertEquals("from safe", paste());
        receive(CHANGED, "com.other.unknown", "from unknown");
        assertEquals(Strings.CLIPBOARD_ISOLATED_TEXT, paste());
    }

    @Test
    public void answersRequestsAndTakesTheFirstAnswer() throws Exception {
        start(true, 12);
        sdk.setWhiteAppList(new String[]{"com.other.safe"}, new String[0]);
        // The respond action is built from this package name; two answers arrive and paste keeps
        // the first.
        receive(pkg + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA", "com.other.safe", "first");
        receive(pkg + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA", "com.other.safe", "second");
        assertEquals("first", paste());

        // Another app asks for the secure clip; the answer goes to the action it named, with the
        // stored text, the source package and extra_latest 1.
        context.sendBroadcast(new Intent("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA")
                .putExtra("extra_respond_action", "com.asker.RESPOND"));
        idle();
        Intent answer = sent("com.asker.RESPOND");
        assertEquals("first", answer.getClipData().getItemAt(0).getText().toString());
        assertEquals("com.other.safe", answer.getStringExtra("extra_packagename"));
        assertEquals(1, answer.getIntExtra("extra_latest", -1));
    }

    @Test
    public void disabledConfigPassesCallsToTheOriginalService() throws Exception {
        start(false, 12);
        ClipboardBusiness2 business = ClipboardBusiness2.instance;
        // With enabled false, a wrapper is still installed (svc differs from original), but
        // original stays the base service and calls pass through with their arguments unchanged.
        assertSame(original, SandboxManager.getBaseClipBoardManager());
        assertSame(original, business.clipboardService);
        assertNotSame(original, svc);
        svc.addPrimaryClipChangedListener(listener, pkg, null, 0, 0);
        ClipData clip = ClipData.newPlainText("l", "plain");
        svc.setPrimaryClip(clip, pkg, "tag", 7, 3);
        assertArrayEquals(new Object[]{clip, pkg, "tag", 7, 3}, reached.get("setPrimaryClip"));
        // The disabled path calls the service directly, not through ClipboardHookCallback.
        assertFalse(viaCallback.get("setPrimaryClip"));
        assertSame(systemClip, svc.getPrimaryClip(pkg, null, 0, 0));
        // Nothing is stored, no listener is kept and no broadcast goes out.
        assertNull(business.currentClip);
        assertTrue(business.listeners.isEmpty());
        assertEquals(0, told);
        assertNull(sent(CHANGED));
    }

    @Test
    public void miuiSecureClipboardGoesThroughItsCallback() throws Exception {
        String manufacturer = Build.MANUFACTURER;
        // Build.MANUFACTURER is changed for this test and restored in finally, because static
        // Build fields outlive a test.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            start(true, 12);
            assertTrue(ClipboardBusinessApi29.getInstance() instanceof ClipboardBusiness2);
            assertSame(original, SandboxManager.getBaseClipBoardManager());
            svc.addPrimaryClipChangedListener(listener, pkg, null, 0, 0);
            copy("miui secret");
            assertEquals("miui secret", paste());
            // With this manufacturer, change notifications come through ClipboardHookCallback,
            // while copy and paste still stay in the sandbox.
            assertTrue(viaCallback.get("dispatchPrimaryClipChanged"));
            assertTrue(reached.isEmpty());
            // The SecurityException from clearPrimaryClip reaches the caller instead of being
            // swallowed.
            assertThrows(SecurityException.class, () -> svc.clearPrimaryClip(pkg, null, 0, 0));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    @Test
    public void filterClipDataTruncatesToPermittedLength() throws Exception {
        start(true, 12);
        ClipboardBusiness2 business = ClipboardBusiness2.instance;
        // Flag 3 cuts copies to three characters, so secret becomes sec, and the item's intent
        // carries is_interceptedClipData.
        policy(true, 12, 3);
        ClipData.Item item = business.filterClipData(ClipData.newPlainText("l", "secret")).getItemAt(0);
        assertEquals("sec", item.getText().toString());
        assertTrue(item.getIntent().getBooleanExtra("is_interceptedClipData", false));
        // With flag 0, filterClipData returns null rather than an empty clip.
        policy(true, 12, 0);
        assertNull(business.filterClipData(ClipData.newPlainText("l", "secret")));
    }
}
