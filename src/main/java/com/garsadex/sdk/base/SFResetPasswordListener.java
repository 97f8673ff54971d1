/*
 * Callback given the result message of a password reset.
 */
package com.garsadex.sdk.base;

public interface SFResetPasswordListener
{
    void onResetPassword(SFBaseMessage message);
}
