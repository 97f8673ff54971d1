/*
 * Handles the calls that the vendor-specific clipboard hook intercepts: addData is answered with
 * null and getData with an empty list, without reaching the original method, and every other call
 * is forwarded unchanged. A single shared instance installs ClipboardHookCallback on the hook, and
 * that callback reads this class's config to decide whether it is enabled.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.Business;
import com.garsadex.sandbox.config.Config;
import com.garsadex.sandbox.hook.clipboard.MiuiClipboardHook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

public class ClipboardHookBusiness extends Business {

    public static ClipboardHookBusiness instance;
    public MiuiClipboardHook hook;
    public Config config;

    /**
     * Later calls return the existing instance and ignore their hook argument.
     */
    public static ClipboardHookBusiness getInstance(MiuiClipboardHook hook) {
        synchronized (ClipboardHookBusiness.class) {
            if (instance == null) {
                instance = new ClipboardHookBusiness(hook);
            }
            return instance;
        }
    }

    public ClipboardHookBusiness(MiuiClipboardHook hook) {
        this.hook = hook;
        config= ConfigManager.getConfig("clipboard");
    }

    @Override
    public void installHookCallback() {
        if (hook != null) {
            hook.addCallback(new ClipboardHookCallback(this));
        }
    }

    Object defaultInvoke(Object proxy, Method method, Object... args) {
        try {
            String methodName = method.getName();
            if (methodName.equals("addData")) {
                return null;

            } else if (methodName.equals("getData")) {
                return Collections.emptyList();
            }
            // An InvocationTargetException from the forwarded call is unwrapped below, so the
            // caller sees the original exception.
            return method.invoke(proxy, args);
        } catch (Throwable e) {
            // 透传调用的异常取出原始异常再抛出
            throw rethrow(e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    public Config getConfig() {
        return config;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
