/*
 * Returns the shared clipboard business that ClipBusinessFactory creates on first use.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.common.Business;

public final class ClipboardBusiness {

    public static Business getInstance() {
        return ClipBusinessFactory.getBusiness();
    }
}
