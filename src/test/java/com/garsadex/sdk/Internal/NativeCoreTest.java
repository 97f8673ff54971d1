/*
 * Drives the authentication and tunnel side of MobileSecurity and checks only what reaches
 * listeners and the status getters. Rec implements every listener interface and turns each
 * callback into a short string in ev, so a test can compare the exact sequence of events.
 * Secondary steps are chosen beforehand through setSDKOptions with OPTIONS_KEY_SECONDARY_AUTH,
 * whose authType decides where the next login stops. Tests log out whenever a later step needs the
 * offline state.
 */
package com.garsadex.sdk.Internal;

import static com.garsadex.sdk.base.SFAuthType.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;

import com.garsadex.SdkTestCase;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sdk.base.*;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.io.File;
import java.util.*;

public class NativeCoreTest extends SdkTestCase {
    static final String URL = "https://vpn.example.com";

    /**
     * One recorder for all listener types; code keeps the bytes delivered by onRegetRandCode for
     * the next doSecondaryAuth.
     */
    static class Rec implements SFAuthResultListener, SFTunnelStatusListener, SFLogoutListener,
            SFTcpServerDisconnectListener, SFVersionListener, SFRegetSmsListener, SFRegetRandCodeListener,
            SFResetPasswordListener, SFLineResultListener, SFUploadLogListner {
        final List<String> ev = new ArrayList<>();
        byte[] code;

        /**
         * Latest event; throws IndexOutOfBoundsException if none has arrived.
         */
        String last() { return ev.get(ev.size() - 1); }
        /**
         * Success is logged with the login user, so a test can see which credential logged in.
         */
        public void onAuthSuccess(SFBaseMessage m) { ev.add("ok:" + ((SFInnerMessage) m).loginUser); }
        public void onAuthFailed(SFAuthType t, SFBaseMessage m) { ev.add("fail:" + m.errorCode); }
        public void onAuthProgress(SFAuthType t, SFBaseMessage m) {
            // Progress names the next auth type and, for SMS steps, the phone number.
            ev.add("next:" + t + (m instanceof SFSmsMessage ? ":" + ((SFSmsMessage) m).phoneNum : ""));
        }
        public void onTunnelStatusChanged(SFTunnelStatus s) { ev.add("tunnel:" + s); }
        public void onLogout(SFBaseMessage m) { ev.add("logout:" + m.errorCode); }
        public void onTcpServerDisconnected(SFBaseMessage m) { ev.add("tcp:" + m.errorCode); }
        public void onVersionChanged(String o, String n) { ev.add(n); }
        public void onRegetSmsCode(SFSmsMessage m) { ev.add("sms:" + m.errorCode + ":" + m.phoneNum); }
        public void onRegetRandCode(SFBaseMessage m, byte[] c) { ev.add("rand:" + m.errorCode); code = c; }
        public void onResetPassword(SFBaseMessage m) { ev.add("reset:" + m.errorCode); }
        public void onSelectLineResult(SFBaseMessage m, String url) { ev.add("line:" + url); }
        public void onUploadLogResult(SFBaseMessage m) { ev.add("upload:" + m.errorCode + ":" + m.detail); }
    }

    /**
     * Initialises with the given flags and sets a new Rec as the auth result listener.
     */
    private Rec start(int flags) {
        init(flags);
        Rec r = new Rec();
        sdk.setAuthResultListener(r);
        return r;
    }

    private void login() { sdk.startPasswordAuth(URL, "alice", "pw"); }

    private void logout() { sdk.executeAction("logout"); }

    private void opt(String json) { sdk.setSDKOptions(SFSDKOptions.OPTIONS_KEY_SECONDARY_AUTH, json); }

    /**
     * Online means isOnline, AuthStatusAuthOk and tunnel ONLINE all agree; offline means
     * AuthStatusNone and OFFLINE.
     */
    private void assertOnline(boolean on) {
        assertEquals(on, sdk.isOnline());
        assertEquals(on ? SFAuthStatus.AuthStatusAuthOk : SFAuthStatus.AuthStatusNone, sdk.getAuthStatus());
        assertEquals(on ? SFTunnelStatus.ONLINE : SFTunnelStatus.OFFLINE, sdk.queryTunnelStatus());
    }

    private static Map<String, String> dict(String k, String v) { return Collections.singletonMap(k, v); }

    @Test
    public void primaryAuthsLogIn() throws Throwable {
        Rec r = start(0);
        File cert = File.createTempFile("cert", ".p12");
        cert.deleteOnExit();
        // Four primary login routes: each must succeed, report its user and go online, and the
        // logout then resets to offline for the next one.
        ThrowingRunnable[] logins = {this::login, () -> sdk.startCertAuth(URL, cert.getPath(), "pw"),
                () -> sdk.startDingTalkAuth(URL, "ding1"), () -> sdk.startPrimaryAuth(URL, "/por/x.csp", "bob")};
        // Certificate login reports the certificate file name as the user.
        String[] users = {"alice", cert.getName(), "ding1", "bob"};
        for (int i = 0; i < logins.length; i++) {
            assertOnline(false);
            logins[i].run();
            assertEquals("ok:" + users[i], r.last());
            assertOnline(true);
            logout();
        }
    }

    @Test
    public void coreAuthFailuresReachListener() {
        Rec r = start(0);
        sdk.startPasswordAuth(URL, "alice", "");
        sdk.startCertAuth(URL, "/nonexistent/c.p12", "pw");
        // An empty password fails with AUTH_PARAM_EMPTY and a missing certificate with 2103; both
        // reach the listener instead of throwing.
        assertEquals(asList("fail:" + SFAuthErrorCode.AUTH_ERROR_AUTH_PARAM_EMPTY.intValue(), "fail:2103"), r.ev);
        assertOnline(false);
    }

    @Test
    public void facadeArgumentChecksThrowBeforeCore() {
        Rec r = start(0);
        // Blank URLs, empty names, a null password and an unknown secondary type throw
        // IllegalArgumentException before any event or state change.
        ThrowingRunnable[] bad = {() -> sdk.startPasswordAuth(" ", "u", "p"),
                () -> sdk.startPasswordAuth(URL, "", "p"), () -> sdk.startPasswordAuth(URL, "u", null),
                () -> sdk.startCertAuth("", "/c.p12", "p"), () -> sdk.startCertAuth(URL, "", "p"),
                () -> sdk.startDingTalkAuth(" ", "c"), () -> sdk.startDingTalkAuth(URL, ""),
                () -> sdk.startPrimaryAuth("", "/p", "d"), () -> sdk.startPrimaryAuth(URL, "", "d"),
                () -> sdk.doSecondaryAuth(AUTH_TYPE_UNKNOWN, dict("svpn_inputsms", "1"))};
        for (ThrowingRunnable b : bad) assertThrows(IllegalArgumentException.class, b);
        assertTrue(r.ev.isEmpty());
        assertOnline(false);
    }

    @Test
    public void smsStepCancelAndLogin() {
        Rec r = start(0);
        // authType 6 with a phone makes the next login stop at an SMS step.
        opt("{\"authType\":6,\"phone\":\"138\"}");
        login();
        assertEquals("next:AUTH_TYPE_SMS:138", r.last());
        assertEquals(SFAuthStatus.AuthStatusSecondaryAuth, sdk.getAuthStatus());
        // Cancelling the pending step reports a failure and leaves the instance offline.
        sdk.cancelAuth();
        assertTrue(r.last().startsWith("fail:"));
        assertOnline(false);
        login();
        // Asking for the SMS code again reports error 0 and the same phone.
        sdk.regetSmsCode(r);
        assertEquals("sms:0:138", r.last());
        sdk.doSecondaryAuth(AUTH_TYPE_SMS, dict("svpn_inputsms", "123456"));
        assertEquals("ok:alice", r.last());
        assertOnline(true);
        logout();
        login();
        // A later login with a different SMS code also succeeds, and getAworkName returns the
        // login URL.
        sdk.doSecondaryAuth(AUTH_TYPE_SMS, dict("svpn_inputsms", "654321"));
        assertEquals(URL, sdk.getAworkName());
        assertTrue(sdk.allowResetPassword());
    }

    @Test
    public void randCodeStepNeedsDeliveredCode() {
        Rec r = start(0);
        opt("{\"authType\":7}");
        login();
        assertEquals("next:AUTH_TYPE_RAND_CODE", r.last());
        // A guessed code fails with 1105; only the bytes from regetRandCode, made into a String,
        // complete the login.
        sdk.doSecondaryAuth(AUTH_TYPE_RAND_CODE, dict("svpn_rand_code", "wrong"));
        assertEquals("fail:1105", r.last());
        sdk.regetRandCode(r);
        assertEquals("rand:0", r.last());
        sdk.doSecondaryAuth(AUTH_TYPE_RAND_CODE, dict("svpn_rand_code", new String(r.code)));
        assertEquals("ok:alice", r.last());
        assertOnline(true);
    }

    @Test
    public void ticketAuthAfterLogout() {
        Rec r = start(0);
        // No ticket exists before the first login; after login and logout, the ticket logs in
        // again with a single success event.
        assertFalse(sdk.supportTicketAuth());
        assertFalse(sdk.startTicketAuth());
        login();
        assertTrue(sdk.supportTicketAuth());
        logout();
        assertOnline(false);
        r.ev.clear();
        assertTrue(sdk.startTicketAuth());
        assertEquals(singletonList("ok:alice"), r.ev);
        assertOnline(true);
    }

    @Test
    public void resetPasswordAndPermission() {
        Rec r = start(0);
        assertFalse(sdk.allowResetPassword());
        login();
        assertTrue(sdk.allowResetPassword());
        r.ev.clear();
        sdk.resetPassword("bad", "new", r);
        sdk.resetPassword("pw", "pw", r);
        sdk.resetPassword("pw", "pw2", r);
        sdk.resetPassword("pw", "pw3", r);
        // A wrong old password gives 3004 and a new one equal to the old gives 3008. A real change
        // gives 0, after which the former password gives 3004 again.
        assertEquals(asList("reset:3004", "reset:3008", "reset:0", "reset:3004"), r.ev);
        logout();
        sdk.startDingTalkAuth(URL, "ding1");
        // After a startDingTalkAuth login, password reset is not allowed.
        assertFalse(sdk.allowResetPassword());
    }

    @Test
    public void listenerRegistry() {
        init(0);
        Rec a = new Rec(), b = new Rec();
        // a is registered twice, yet each map keeps one entry per listener, with a non-zero value
        // for a.
        for (Rec x : new Rec[]{a, a, b}) {
            sdk.registerTunnelStatusListener(x);
            sdk.registerTcpServerDisconnectedListener(x);
            sdk.registerVersionChangedListener(x);
            sdk.registerLogoutListener(x);
        }
        List<Map<?, Long>> maps = asList(sdk.mTunnelStatusListeners, sdk.mTcpServerDisconnectListeners,
                sdk.mVersionListeners, sdk.mLogoutListeners);
        for (Map<?, Long> m : maps) {
            assertEquals(2, m.size());
            assertNotEquals(0L, (long) m.get(a));
        }
        sdk.unregisterTunnelStatusListener(a);
        sdk.unregisterTcpServerDisconnectedListener(a);
        sdk.unregisterVersionChangedListener(a);
        sdk.unregisterLogoutListener(a);
        for (Map<?, Long> m : maps) assertEquals(Collections.singleton(b), m.keySet());
        sdk.clearTunnelStatusListeners();
        sdk.clearLogoutListeners();
        // b stays only among the version listeners, and login and logout produce no events for
        // either recorder.
        sdk.unregisterTcpServerDisconnectedListener(b);
        assertTrue(sdk.mTunnelStatusListeners.isEmpty() && sdk.mLogoutListeners.isEmpty());
        login();
        logout();
        assertTrue(a.ev.isEmpty() && b.ev.isEmpty());
    }

    @Test
    public void listenersHearLoginAndLogout() {
        start(0);
        Rec l = new Rec();
        sdk.registerTunnelStatusListener(l);
        sdk.registerTcpServerDisconnectedListener(l);
        sdk.registerLogoutListener(l);
        login();
        assertEquals(singletonList("tunnel:ONLINE"), l.ev);
        logout();
        // One listener sees logout as tunnel OFFLINE, then the TCP disconnect, then logout, each
        // with code 0.
        assertEquals(asList("tunnel:ONLINE", "tunnel:OFFLINE", "tcp:0", "logout:0"), l.ev);
    }

    @Test
    public void tunnelCallsThrowInSandboxMode() {
        // In sandbox mode, each tunnel call throws SFException.
        sdk.initSDK(context, SFSDKMode.MODE_SANDBOX, 0, null);
        Rec l = new Rec();
        ThrowingRunnable[] calls = {() -> sdk.registerTunnelStatusListener(l),
                () -> sdk.unregisterTunnelStatusListener(l), sdk::clearTunnelStatusListeners, sdk::queryTunnelStatus};
        for (ThrowingRunnable c : calls) assertThrows(SFException.class, c);
    }

    @Test
    public void optionsAndConfiguration() {
        start(0);
        opt("{\"authType\":0}");
        assertEquals("{\"authType\":0}", sdk.getOptions(SFSDKOptions.OPTIONS_KEY_SECONDARY_AUTH));
        assertThrows(IllegalArgumentException.class, () -> opt("x"));
        assertTrue(sdk.getVersionConf().contains(sdk.getSdkVersion()));
        // The version config JSON contains the SDK version and the current flags value.
        assertTrue(sdk.getVersionConf().contains("\"flags\":" + sdk.mFlags + ","));
        assertFalse(sdk.isAutoLoginEnabled() || sdk.isSavePwdEnabled());
        // The leading space in the URL is tolerated, and the stored awork name is trimmed.
        sdk.startPasswordAuth(" " + URL, "alice", "pw");
        assertEquals("alice", sdk.getInternalConf("loginUser"));
        assertEquals(URL, sdk.getAworkName());
        // Auto login and saved password both turn on after a successful login.
        assertTrue(sdk.isAutoLoginEnabled() && sdk.isSavePwdEnabled());
        Rec r = new Rec();
        // An empty line is ignored; a bare host gives one result with the full https URL, which
        // getSelectLineUrl then returns.
        sdk.startSelectLine("", r);
        sdk.startSelectLine("vpn.example.com", r);
        assertEquals(singletonList("line:" + URL), r.ev);
        assertEquals(URL, sdk.getSelectLineUrl());
    }

    @Test
    public void actionsForwardPortAndNativeExit() {
        start(0);
        assertThrows(SFException.class, () -> sdk.executeAction("bogus"));
        // The forward port is 0 while offline and non-zero while online; nativeExit also takes the
        // instance offline and resets the port.
        assertEquals(0, MobileSecurity.getForwardPort());
        login();
        assertNotEquals(0, MobileSecurity.getForwardPort());
        logout();
        assertEquals(0, MobileSecurity.getForwardPort());
        login();
        sdk.nativeExit();
        assertOnline(false);
        assertEquals(0, MobileSecurity.getForwardPort());
    }

    @Test
    public void whiteListsAndSecureApp() {
        // The host app id passed in extras counts as a secure app only after it is put in the
        // white list.
        sdk.initSDK(context, SFSDKMode.MODE_VPN, 0,
                Collections.singletonMap(SFSDKExtras.EXTRAL_KEY_INJECT_APPID, "com.host"));
        assertFalse(sdk.isSecureAppForCurrentHostApp());
        sdk.setWhiteAppList(new String[]{"com.a", "com.host"}, new String[]{"sig1"});
        assertArrayEquals(new String[]{"com.a", "com.host"}, sdk.getWhiteAppList());
        assertArrayEquals(new String[]{"sig1"}, sdk.getWhiteSignatureList());
        assertTrue(sdk.isSecureAppForCurrentHostApp());
        // Semicolon-separated hosts are stored comma-separated; an empty list returns false.
        assertTrue(sdk.setNetworkWhitelist("a.com;b.com"));
        assertEquals("a.com,b.com", sdk.getInternalConf("network_whitelist"));
        assertFalse(sdk.setNetworkWhitelist(""));
    }

    @Test
    public void updatePolicyReachesConfigs() {
        init(0x40);
        // Even with enabled false, mode and flag are copied into the same config object, while
        // hook_all is turned off.
        assertEquals(SFUpdatePolicyErrorCode.UPDATE_POLICY_SUCCESS,
                sdk.updatePolicy("{\"clipboard\": {\"enabled\": true, \"mode\": 12, \"flag\": 5}}"));
        ClipboardConfig c = (ClipboardConfig) ConfigManager.getConfig("clipboard");
        assertEquals(12, c.getMode());
        assertEquals(5, c.getPermittedCopyLen());
        assertTrue(c.isMethodEnable("hook_all"));
        sdk.updatePolicy("{\"clipboard\": {\"enabled\": false, \"mode\": 3, \"flag\": 9}}");
        assertEquals(3, c.getMode());
        assertEquals(9, c.getPermittedCopyLen());
        assertFalse(c.isMethodEnable("hook_all"));
    }

    @Test
    public void uploadLogReport() {
        init(0);
        // init already created sdk.log; uploadLogReport reports code 0 and a detail that names
        // sdklog_upload.zip.
        assertTrue(new File(sdk.getSDKLogDir(), "sdk.log").isFile());
        Rec r = new Rec();
        sdk.uploadLogReport(r);
        assertTrue(r.last().matches("upload:0:.*sdklog_upload\\.zip.*"));
    }

    @Test
    public void closedInstanceThrows() {
        init(0x40);
        sdk.close();
        // After close, every listed call (queries, login, listener setup, policy, config reads and
        // actions) throws SFException.
        ThrowingRunnable[] calls = {sdk::getAuthStatus, sdk::isOnline, sdk::getSdkVersion, this::login,
                () -> sdk.setAuthResultListener(null), () -> sdk.registerLogoutListener(new Rec()),
                () -> sdk.updatePolicy("{}"), () -> sdk.getInternalConf("k"), this::logout};
        for (ThrowingRunnable c : calls) assertThrows(SFException.class, c);
    }
}
