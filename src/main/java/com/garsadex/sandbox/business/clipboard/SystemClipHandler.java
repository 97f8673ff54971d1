/*
 * Refreshes the system snapshot (slot 0) when it receives a message whose what is 1, and with bit
 * 2 set makes that snapshot the current clip and notifies the app's listeners.
 */
package com.garsadex.sandbox.business.clipboard;

import android.os.Handler;
import android.os.Message;

import com.garsadex.sdk.utils.SFLogN;

public class SystemClipHandler extends Handler {
    public final ClipboardBusiness2 clipboardBusiness;

    public SystemClipHandler(ClipboardBusiness2 clipboardBusiness) {
        this.clipboardBusiness = clipboardBusiness;
    }
    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what != 1) {
            return;
        }

        SFLogN.info("DefaultClipBusiness", "System Clipboard Changed");
        clipboardBusiness.latestClips[0] = clipboardBusiness.readSystemClipboard();
        clipboardBusiness.latestIndex = 0;
        // Without bit 2 the snapshot is still stored, but the app's view and its listeners are
        // left unchanged.
        if ((clipboardBusiness.config.getMode() & 2) != 0) {
            clipboardBusiness.currentClip = clipboardBusiness.latestClips[0];
            clipboardBusiness.notifyListeners();
        }

    }
}
