package com.garsadex.sandbox.business.clipboard;

import android.content.IOnPrimaryClipChangedListener;

/**
 * Called by the system clipboard on a change; SystemClipHandler reads the new clip.
 */
public class SystemClipChangedListener extends IOnPrimaryClipChangedListener.Stub {
    public final ClipboardBusiness2 clipboardBusiness;

    public SystemClipChangedListener(ClipboardBusiness2 clipboardBusiness) {
        this.clipboardBusiness = clipboardBusiness;
    }

    @Override
    public void dispatchPrimaryClipChanged() {
        clipboardBusiness.handler.sendEmptyMessage(1);
    }
}
