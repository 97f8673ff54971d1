package com.garsadex.sandbox.base.mirror;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method looked up by name and parameter types; it may not exist on this Android version.
 *
 * @param <T> the method's result type (Void for void)
 */
public class RefMethod<T> {

    private final Method method;

    public RefMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        Method found = null;
        try {
            found = type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            // absent on this version
        }
        method = found;
    }

    public boolean isExist() {
        return method != null;
    }

    /**
     * @return the method's result, null when the method does not exist; an exception the method
     * throws is rethrown unchecked
     */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
