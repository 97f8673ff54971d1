package com.garsadex.sandbox.base.hook;

import java.lang.reflect.Method;

/**
 * Takes over the hooked calls named by getHookName() ("hook_all" for every method) while
 * isEnabled().
 */
public abstract class Callback {

    public abstract boolean isEnabled();

    public abstract String getHookName();

    /**
     * @param base the original, unhooked service
     */
    public abstract Object invoke(Object base, Method method, Object... args);
}
