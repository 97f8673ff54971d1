/*
 * Same lookup as ClipboardBusiness: the one factory-built clipboard business, whatever the API
 * level.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.common.Business;

public final class ClipboardBusinessApi29 {

    public static Business getInstance() {
        return ClipBusinessFactory.getBusiness();
    }
}
