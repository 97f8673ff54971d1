package com.garsadex.sandbox.business.clipboard;

import android.os.Build;

import com.garsadex.sandbox.common.Business;
import com.garsadex.sandbox.hook.clipboard.ClipboardHook;
import com.garsadex.sandbox.hook.clipboard.MiuiClipboardHook;

/**
 * Installs the clipboard hook and creates the one clipboard business, ClipboardBusiness2, on
 * every ROM. On MIUI a MiuiClipboardHook then wraps the hooked service, and a
 * ClipboardHookBusiness on it answers MIUI's own calls. The "clipboard" config must exist first.
 */
public final class ClipBusinessFactory {

    private static Business sBusiness;

    public static synchronized Business getBusiness() {
        if (sBusiness == null) {
            ClipboardHook hook = new ClipboardHook();
            hook.install();
            sBusiness = ClipboardBusiness2.getInstance(hook);
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                MiuiClipboardHook miuiHook = new MiuiClipboardHook();
                miuiHook.install();
                ClipboardHookBusiness.getInstance(miuiHook).init();
            }
        }
        return sBusiness;
    }
}
