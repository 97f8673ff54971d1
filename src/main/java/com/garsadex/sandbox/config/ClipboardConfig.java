/*
 * Clipboard config that adds one value, the copy length limit, to the shared enabled, mode and
 * entries state.
 */
package com.garsadex.sandbox.config;

public class ClipboardConfig extends Config {

    // 允许复制到沙箱外的长度, 即策略中的 flag
    private volatile int permittedCopyLen = 0;

    public void setFlag(int flag) {
        permittedCopyLen = flag;
    }

    /**
     * Stays 0 until setFlag runs.
     */
    public int getPermittedCopyLen() {
        return permittedCopyLen;
    }

    @Override
    public String toString() {
        return super.toString() + "{permittedCopyLen=" + permittedCopyLen + "}";
    }
}
