/*
 * Callback given a message when the TCP server connection is lost.
 */
package com.garsadex.sdk.base;

public interface SFTcpServerDisconnectListener
{
    void onTcpServerDisconnected(SFBaseMessage message);
}
