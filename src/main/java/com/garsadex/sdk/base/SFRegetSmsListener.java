/*
 * Callback for a resent SMS code, given as an SFSmsMessage.
 */
package com.garsadex.sdk.base;

public interface SFRegetSmsListener
{
    void onRegetSmsCode(SFSmsMessage message);
}
