/*
 * Puts a dynamic proxy in place of the ClipboardManager's service object, so IClipboard calls made
 * through this process's manager pass through invoke. install keeps the replaced object as base.
 * invoke offers each call to the callbacks in the order they were added; the first enabled match
 * handles it and is given base to call through. With no match, the call goes straight to base.
 */
package com.garsadex.sandbox.hook.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.hook.Callback;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replaces the app's ClipboardManager.mService with a proxy of IClipboard. Each call goes to the
 * first enabled callback hooking "hook_all" or that method, else to the original service.
 */
public class ClipboardHook implements InvocationHandler {
    private static final String TAG = "ClipboardHook";

    /**
     * Copy-on-write, so addCallback may run while invoke is iterating.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
    private Object base;

    public static Field getServiceField() throws NoSuchFieldException {
        Field field = ClipboardManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        return field;
    }

    public void install() {
        ClipboardManager manager = (ClipboardManager) SandboxManager.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            Field field = getServiceField();
            // Read before the swap, so base is the original service that unmatched calls reach.
            base = field.get(manager);
            Object proxy = Proxy.newProxyInstance(IClipboard.class.getClassLoader(), new Class<?>[]{IClipboard.class}, this);
            field.set(manager, proxy);
            SFLogN.info(TAG, "install done");
        } catch (ReflectiveOperationException e) {
            SFLogN.error(TAG, "install failed", e);
        }
    }

    public Object getBase() {
        return base;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        for (Callback callback : callbacks) {
            String hookName = callback.getHookName();
            // isEnabled is checked on every call, so switching a callback off takes effect at
            // once.
            if (("hook_all".equals(hookName) || name.equals(hookName)) && callback.isEnabled()) {
                return callback.invoke(base, method, args);
            }
        }
        try {
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            // Rethrows the service's own exception, such as a RemoteException, instead of the
            // reflection wrapper.
            throw e.getCause();
        }
    }
}
