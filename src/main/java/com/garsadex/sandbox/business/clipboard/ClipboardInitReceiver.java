/*
 * Takes the first reply to the secure-clipboard request sent by ClipboardBusiness2 during
 * initialization and stores it as the secure snapshot, its source package and the latest-slot
 * index. When the reply marks the secure clip as the latest and bit 8 (use secure clipboard) is
 * set, the clip becomes currentClip, unless paste-in isolation for the source package applies, in
 * which case refreshCurrentClip decides what the app sees.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolation.DataIsolationManager;
import com.garsadex.sdk.utils.SFLogN;

public class ClipboardInitReceiver extends BroadcastReceiver {
    public final ClipboardBusiness2 clipboardBusiness;

    public ClipboardInitReceiver(ClipboardBusiness2 clipboardBusiness) {
        this.clipboardBusiness = clipboardBusiness;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once receivedInit is true, later replies and replies arriving after a change broadcast
        // are dropped.
        if (clipboardBusiness.receivedInit || intent == null) {
            return;
        }

        clipboardBusiness.receivedInit = true;

        clipboardBusiness.latestClips[1] = ClipboardBusiness2.extractClipData(intent);
        clipboardBusiness.latestPackageName = ClipboardBusiness2.readPackageNameExtra(intent);
        // Without "extra_latest" the current index is kept, so such a reply alone never switches
        // to the secure slot.
        clipboardBusiness.latestIndex = intent.getIntExtra("extra_latest", clipboardBusiness.latestIndex);

        SFLogN.info("DefaultClipBusiness", "Clipboard Init Done,"
                + "mLatest: " + clipboardBusiness.latestIndex + ","
                + "mLatestCopiedSecureApp: " + clipboardBusiness.latestPackageName);

        // Listeners are not notified here, unlike in SecureClipChangedReceiver.
        if (clipboardBusiness.latestIndex == 1) {
            if ((clipboardBusiness.config.getMode() & 8) != 0) {
                if (DataIsolationManager.needIsolateForEvent(DataIsolationManager.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, clipboardBusiness.latestPackageName)) {
                    clipboardBusiness.refreshCurrentClip();
                } else {
                    clipboardBusiness.currentClip = clipboardBusiness.latestClips[1];
                }
            }
        }
    }

}
