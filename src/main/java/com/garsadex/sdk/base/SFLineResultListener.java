/*
 * Callback for a line selection, giving its result and the chosen line URL.
 */
package com.garsadex.sdk.base;

public interface SFLineResultListener
{
    void onSelectLineResult(SFBaseMessage message, String selectLineUrl);
}
