/*
 * Shared user-visible string constants, written in code as English text rather than localized
 * resources.
 */
package com.garsadex.sandbox.common.res;

public final class Strings {

    // 剪切板数据被隔离时粘贴的占位文本
    public static final String CLIPBOARD_ISOLATED_TEXT = "The copied content is protected by the security policy and cannot be pasted here.";
}
