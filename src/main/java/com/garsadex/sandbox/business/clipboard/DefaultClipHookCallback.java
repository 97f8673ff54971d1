/*
 * Catch-all clipboard hook callback. It is active while the business's config turns on "hook_all",
 * and it hands every intercepted call to the business's defaultInvoke.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.Callback;

import java.lang.reflect.Method;

public class DefaultClipHookCallback extends Callback {
    public final ClipboardBusiness2 clipboardBusiness;

    public DefaultClipHookCallback(ClipboardBusiness2 clipboardBusiness) {
        this.clipboardBusiness = clipboardBusiness;
    }

    @Override
    public boolean isEnabled() {
        // Reads the live config on each call, so a policy change takes effect without reinstalling
        // the hook.
        return clipboardBusiness.config.isMethodEnable(getHookName());
    }

    @Override
    public String getHookName() {
        return "hook_all";
    }

    @Override
    public Object invoke(Object base, Method method, Object... args) {
        return clipboardBusiness.defaultInvoke(base, method, args);
    }
}
