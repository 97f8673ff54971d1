/*
 * Callback given the tunnel's new status each time it changes.
 */
package com.garsadex.sdk.base;

public interface SFTunnelStatusListener
{
    void onTunnelStatusChanged(SFTunnelStatus status);
}
