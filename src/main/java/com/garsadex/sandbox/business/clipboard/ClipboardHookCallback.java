/*
 * Forwards every intercepted vendor clipboard call to ClipboardHookBusiness.defaultInvoke while
 * the "hook_all" entry is enabled in the clipboard config.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.Callback;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

public class ClipboardHookCallback extends Callback {
    public final ClipboardHookBusiness hookBusiness;

    public ClipboardHookCallback(ClipboardHookBusiness hookBusiness) {
        this.hookBusiness=hookBusiness;
    }

    @Override
    public boolean isEnabled() {
        // The hook name is looked up in the clipboard config, so this one switch turns forwarding
        // on or off for every method together.
        return hookBusiness.getConfig().isMethodEnable(getHookName());
    }

    @Override
    public String getHookName() {
        return "hook_all";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object... args) {
        SFLogN.debug("MiuiCLipBusiness", "minu clip...");
        return hookBusiness.defaultInvoke(proxy, method, args);
    }
}
