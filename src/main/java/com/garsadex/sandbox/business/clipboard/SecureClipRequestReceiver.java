package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sdk.utils.SFLogN;

/**
 * Answers another sandboxed app's request for the secure clipboard (ClipboardInitReceiver there)
 * with the secure clip held here, its source package and which clip is the latest.
 */
public class SecureClipRequestReceiver extends BroadcastReceiver {
    public final ClipboardBusiness2 clipboardBusiness;

    public SecureClipRequestReceiver(ClipboardBusiness2 clipboardBusiness) {
        this.clipboardBusiness = clipboardBusiness;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // latestClips[1] is the secure clipboard (set by every secure copy, this app's included,
        // through SecureClipChangedReceiver); currentClip may be system data or the placeholder.
        ClipData secureClip = clipboardBusiness.latestClips[1];
        if (secureClip == null || (clipboardBusiness.config.getMode() & 4) == 0) {
            return;
        }

        Intent respond = new Intent(intent.getStringExtra("extra_respond_action"));
        ClipboardBusiness2.setClipDataExtra(respond, secureClip);
        ClipboardBusiness2.putPackageNameIntoIntent(respond, clipboardBusiness.latestPackageName);
        respond.putExtra("extra_latest", clipboardBusiness.latestIndex);
        clipboardBusiness.context.sendBroadcast(respond, ClipboardBusiness2.PERMISSION_SECURE_CLIPBOARD);
        SFLogN.info("DefaultClipBusiness", "Secure Clipboard Request answered: " + respond.getAction());
    }
}
