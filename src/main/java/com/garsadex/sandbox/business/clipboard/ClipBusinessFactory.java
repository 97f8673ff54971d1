package com.garsadex.sandbox.business.clipboard;

import android.os.Build;

import com.garsadex.sandbox.common.Business;
import com.garsadex.sandbox.hook.clipboard.ClipboardHook;
import com.garsadex.sandbox.hook.clipboard.MiuiClipboardHook;

/**
 * Installs the clipboard hook and creates the one clipboard business for this ROM. The
 * "clipboard" config must exist first.
 */
public final class ClipBusinessFactory {

    private static Business sBusiness;

    public static synchronized Business getBusiness() {
        if (sBusiness == null) {
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                MiuiClipboardHook hook = new MiuiClipboardHook();
                hook.install();
                sBusiness = ClipboardHookBusiness.getInstance(hook);
            } else {
                ClipboardHook hook = new ClipboardHook();
                hook.install();
                sBusiness = ClipboardBusiness2.getInstance(hook);
            }
        }
        return sBusiness;
    }
}
