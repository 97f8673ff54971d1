/*
 * Callback for a log upload; SFLogN.uploadLogs also reports packing failures here.
 */
package com.garsadex.sdk.base;

public interface SFUploadLogListner
{
    void onUploadLogResult(SFBaseMessage message);
}
