/*
 * Callback for a new rand code request, giving the result and the code bytes.
 */
package com.garsadex.sdk.base;

public interface SFRegetRandCodeListener
{
    void onRegetRandCode(SFBaseMessage message, byte[] randCode);
}
