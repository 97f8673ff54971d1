/*
 * Gives static access to the app context, a main-thread Handler created on first request, and the
 * real system clipboard service, which it finds by reading the ClipboardManager's service field
 * and unwrapping hook proxies.
 */
package com.garsadex.sandbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sandbox.hook.clipboard.ClipboardHook;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Proxy;

public final class SandboxManager {
    private static final String TAG = "SandboxManager";

    private static Handler sMainHandler;

    public static Context getContext() {
        return GarsadexCore.getContext();
    }

    /**
     * Synchronized, so concurrent first callers all get the same Handler bound to the main looper.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * The system clipboard service: the one under every ClipboardHook proxy that the app's
     * ClipboardManager holds, else the ClipboardManager's own service.
     */
    public static IClipboard getBaseClipBoardManager() {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        Object service;
        try {
            // The field ClipboardHook exposes holds whatever object the ClipboardManager currently
            // calls into, which may be a hook proxy.
            service = ClipboardHook.getServiceField().get(manager);
        } catch (ReflectiveOperationException e) {
            SFLogN.error(TAG, "getBaseClipBoardManager failed", e);
            // Callers get null when the reflective read fails.
            return null;
        }
        // Proxies can be stacked, so unwrapping repeats; a ClipboardHook proxy wrapping another is
        // unwrapped twice, stopping at the first object that is not one.
        while (Proxy.isProxyClass(service.getClass()) && Proxy.getInvocationHandler(service) instanceof ClipboardHook) {
            service = ((ClipboardHook) Proxy.getInvocationHandler(service)).getBase();
        }
        return (IClipboard) service;
    }
}
