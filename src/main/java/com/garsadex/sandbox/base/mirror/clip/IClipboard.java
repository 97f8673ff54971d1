/*
 * Holds RefMethod handles for each signature variant of the hidden clipboard binder interface.
 * Each nested class resolves its handles once, when it is first loaded, and callers test isExist()
 * to choose the variant the running system has.
 */
package com.garsadex.sandbox.base.mirror.clip;

import android.content.ClipData;
import android.content.IOnPrimaryClipChangedListener;

import com.garsadex.sandbox.base.mirror.RefMethod;

/**
 * The forms of android.content.IClipboard across Android versions; a form absent on this
 * version answers isExist() false.
 */
public final class IClipboard {

    /**
     * All handles below are looked up here with getMethod, so only public interface methods can
     * resolve.
     */
    private static final Class<?> TYPE = android.content.IClipboard.class;

    // (..., String callingPackage)
    public static final class IClipboardA {
        /**
         * Takes the calling package and returns the current clip; call() yields null when this
         * overload is absent.
         */
        public static final RefMethod<ClipData> getPrimaryClip =
                new RefMethod<ClipData>(TYPE, "getPrimaryClip", String.class);
        /**
         * Void result: call() returns null whether or not the method ran, so isExist() is the only
         * way to know it was invoked.
         */
        public static final RefMethod<Void> setPrimaryClip =
                new RefMethod<Void>(TYPE, "setPrimaryClip", ClipData.class, String.class);
        public static final RefMethod<Void> addPrimaryClipChangedListener =
                new RefMethod<Void>(TYPE, "addPrimaryClipChangedListener", IOnPrimaryClipChangedListener.class, String.class);
    }

    // without package
    public static final class IClipboardB {
        /**
         * Parameterless lookup; it resolves only where the interface declares getPrimaryClip with
         * no arguments.
         */
        public static final RefMethod<ClipData> getPrimaryClip =
                new RefMethod<ClipData>(TYPE, "getPrimaryClip");
        public static final RefMethod<Boolean> hasPrimaryClip =
                new RefMethod<Boolean>(TYPE, "hasPrimaryClip");
        public static final RefMethod<Void> setPrimaryClip =
                new RefMethod<Void>(TYPE, "setPrimaryClip", ClipData.class);
        public static final RefMethod<Void> addPrimaryClipChangedListener =
                new RefMethod<Void>(TYPE, "addPrimaryClipChangedListener", IOnPrimaryClipChangedListener.class);
    }

    // (..., String callingPackage, int userId), Android 10/11
    public static final class IClipboardC {
        /**
         * Each handle in this form takes an int user id after the package name, so callers must
         * pass both, in that order.
         */
        public static final RefMethod<Boolean> hasPrimaryClip =
                new RefMethod<Boolean>(TYPE, "hasPrimaryClip", String.class, int.class);
        public static final RefMethod<ClipData> getPrimaryClip =
                new RefMethod<ClipData>(TYPE, "getPrimaryClip", String.class, int.class);
        public static final RefMethod<Void> setPrimaryClip =
                new RefMethod<Void>(TYPE, "setPrimaryClip", ClipData.class, String.class, int.class);
        public static final RefMethod<Void> addPrimaryClipChangedListener =
                new RefMethod<Void>(TYPE, "addPrimaryClipChangedListener", IOnPrimaryClipChangedListener.class, String.class, int.class);
        /**
         * Only this form has a hasClipboardText handle.
         */
        public static final RefMethod<Boolean> hasClipboardText =
                new RefMethod<Boolean>(TYPE, "hasClipboardText", String.class, int.class);
    }
}
