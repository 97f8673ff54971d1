/*
 * Handles a change of the secure clipboard broadcast by another sandboxed app: it stores the clip
 * and its source package as slot 1 and makes that slot the latest. With bit 8 set it either adopts
 * the clip as currentClip or, when paste-in isolation applies to the source package, lets
 * refreshCurrentClip choose, and then notifies the app's listeners.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolation.DataIsolationManager;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

public class SecureClipChangedReceiver extends BroadcastReceiver {
    public final ClipboardBusiness2 clipboardBusiness;

    public SecureClipChangedReceiver(ClipboardBusiness2 clipboardBusiness){
        this.clipboardBusiness=clipboardBusiness;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        SFLogN.info("DefaultClipBusiness", "Secure Clipboard Changed");
        SFLogN.info("DefaultClipBusiness", "Secure Clipboard Changed: " + GarsadexCore.getContext().getPackageName());

        // Setting this stops ClipboardInitReceiver from later overwriting this newer clip with an
        // older reply to the initial request.
        clipboardBusiness.receivedInit = true;

        clipboardBusiness.latestClips[1] = ClipboardBusiness2.extractClipData(intent);
        clipboardBusiness.latestIndex = 1;
        clipboardBusiness.latestPackageName = ClipboardBusiness2.readPackageNameExtra(intent);

            // Without bit 8 the secure clip is only stored; currentClip and the listeners are left
            // untouched.
            if ((clipboardBusiness.config.getMode() & 8) != 0) {
                if (DataIsolationManager.needIsolateForEvent(DataIsolationManager.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, clipboardBusiness.latestPackageName)) {
                    SFLogN.info("DefaultClipBusiness", "needIsolateForEvent, ture");
                    clipboardBusiness.refreshCurrentClip();
                } else {
                    SFLogN.info("DefaultClipBusiness", "needIsolateForEvent, false");
                    clipboardBusiness.currentClip = clipboardBusiness.latestClips[1];
                }

                clipboardBusiness.notifyListeners();
            }
        }
}
