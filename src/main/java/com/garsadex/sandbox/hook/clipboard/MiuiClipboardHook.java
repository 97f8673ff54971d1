package com.garsadex.sandbox.hook.clipboard;

/**
 * MIUI keeps the clipboard service in the same ClipboardManager.mService; its extra IClipboard
 * methods (addData, getData, UpdateClipboardDB) pass through the same proxy.
 */
public class MiuiClipboardHook extends ClipboardHook {
}
