package com.garsadex.sandbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sandbox.hook.clipboard.ClipboardHook;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class SandboxManager {
    private static final String TAG = "SandboxManager";

    private static Handler sMainHandler;

    public static Context getContext() {
        return GarsadexCore.getContext();
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * The system clipboard service: the one a ClipboardHook wrapped when the app's
     * ClipboardManager holds that hook's proxy, else the ClipboardManager's own service.
     */
    public static IClipboard getBaseClipBoardManager() {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        Object service;
        try {
            service = ClipboardHook.getServiceField().get(manager);
        } catch (ReflectiveOperationException e) {
            SFLogN.error(TAG, "getBaseClipBoardManager failed", e);
            return null;
        }
        if (Proxy.isProxyClass(service.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(service);
            if (handler instanceof ClipboardHook) {
                return (IClipboard) ((ClipboardHook) handler).getBase();
            }
        }
        return (IClipboard) service;
    }
}
