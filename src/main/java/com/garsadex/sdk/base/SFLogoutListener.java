/*
 * Callback given the result message when a logout finishes.
 */
package com.garsadex.sdk.base;

public interface SFLogoutListener
{
    void onLogout(SFBaseMessage message);
}
