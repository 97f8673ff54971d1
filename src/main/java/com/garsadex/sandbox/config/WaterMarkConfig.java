/*
 * Water mark settings kept in public fields that callers write directly; toString prints all of
 * them except initialTextColor and initialTextAlpha.
 */
package com.garsadex.sandbox.config;

public class WaterMarkConfig extends Config {

    public String text;
    public float textSize;
    public int textColor;
    public int initialTextColor;
    public int textAlpha;
    public int initialTextAlpha;
    public float lineSpacing;
    public float rotateDegree;
    public int horizontalGap;
    public int verticalGap;
    public int textStyle;
    // 2 显示用户名, 4 显示时间戳
    public int flags;

    public void addFlag(int flag) {
        // OR keeps earlier bits: addFlag(2) then addFlag(4) gives 6, and adding 2 again still
        // leaves 6.
        flags |= flag;
    }

    @Override
    public String toString() {
        return super.toString() + "{text=" + text + ", textSize=" + textSize + ", textColor=" + textColor
                + ", textAlpha=" + textAlpha + ", lineSpacing=" + lineSpacing + ", rotateDegree=" + rotateDegree
                + ", horizontalGap=" + horizontalGap + ", verticalGap=" + verticalGap + ", textStyle=" + textStyle
                + ", flags=" + flags + "}";
    }
}
