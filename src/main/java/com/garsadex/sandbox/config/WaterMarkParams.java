/*
 * Reads a water mark style once from a JSON object into final fields exposed only by getters, so a
 * params object cannot change after it is built. Numbers come through org.json's opt readers,
 * which also take numeric strings: "14.5" as textSize gives 14.5f. A value that cannot be read as
 * a number is treated like an absent key.
 */
package com.garsadex.sandbox.config;

import org.json.JSONObject;

/**
 * The water mark style of a policy's "water_mark" object; a key that is absent reads as 0, "" or
 * false.
 */
public class WaterMarkParams {

    private final String text;
    private final float textSize;
    private final int textColor;
    private final int textAlpha;
    private final float lineSpacing;
    private final float rotateDegree;
    private final int horizontalGap;
    private final int verticalGap;
    private final int textStyle;
    private final boolean showUsername;
    private final boolean showTimestamp;

    public WaterMarkParams(JSONObject json) {
        text = json.optString("text");
        // The explicit 0 matters, because optDouble without a fallback returns NaN for a missing
        // key.
        textSize = (float) json.optDouble("textSize", 0);
        // The colour is a plain int, so a hex string such as "#FF0000" is not a number and reads
        // as 0.
        textColor = json.optInt("textColor");
        textAlpha = json.optInt("textAlpha");
        lineSpacing = (float) json.optDouble("lineSpacing", 0);
        rotateDegree = (float) json.optDouble("rotateDegree", 0);
        horizontalGap = json.optInt("horizontalGap");
        verticalGap = json.optInt("verticalGap");
        textStyle = json.optInt("textStyle");
        // optBoolean also accepts the strings "true" and "false" in any case.
        showUsername = json.optBoolean("showUsername");
        showTimestamp = json.optBoolean("showTimestamp");
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public int getHorizontalGap() {
        return horizontalGap;
    }

    public int getVerticalGap() {
        return verticalGap;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public boolean isShowUsername() {
        return showUsername;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }
}
