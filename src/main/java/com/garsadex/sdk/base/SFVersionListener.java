/*
 * Callback given the old and new version strings when the version changes.
 */
package com.garsadex.sdk.base;

public interface SFVersionListener
{
    void onVersionChanged(String oldVersion, String newVersion);
}
