/*
 * Builds the watermark lines from the live config and the login user. Each onDraw measures them to
 * set the tile steps, then repaints the whole rotated grid.
 */
package com.garsadex.sandbox.business.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.garsadex.sandbox.config.WaterMarkConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws the water mark config's lines tiled over the whole view, rotated by its rotateDegree.
 */
public class WaterMarkView extends View {

    /**
     * Shared live config; the text, colors, flags and gaps are reread on every draw.
     */
    private final WaterMarkConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaterMarkView(Context context, WaterMarkConfig config) {
        super(context);
        this.config = config;
    }

    /**
     * The text, then the login user (flag 2) and the current date and time (flag 4).
     */
    public List<String> lines() {
        List<String> lines = new ArrayList<String>();
        lines.add(config.text);
        String loginUser = WaterMarkBusiness.getInstance().getLoginUser();
        // The flag bits are independent: flags 6 adds both extra lines, while flags 0 leaves only
        // the text.
        if ((config.flags & 2) != 0 && loginUser != null) {
            lines.add(loginUser);
        }
        if ((config.flags & 4) != 0) {
            // A new formatter on each call, with minute precision, so the time shown is that of
            // the last redraw.
            lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        }
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(config.textSize);
        paint.setColor(config.textColor);
        // setAlpha comes after setColor, so the config's alpha overrides the color's own alpha
        // byte.
        paint.setAlpha(config.textAlpha);
        paint.setTypeface(Typeface.defaultFromStyle(config.textStyle));
        List<String> lines = lines();
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        // Example: font spacing 40 and lineSpacing 10 give lineHeight 50; three lines and
        // verticalGap 100 then make stepY 250.
        float lineHeight = paint.getFontSpacing() + config.lineSpacing;
        float stepX = textWidth + config.horizontalGap;
        float stepY = lineHeight * lines.size() + config.verticalGap;
        // A zero or negative step would make the loops below never end, so drawing stops here.
        if (stepX <= 0 || stepY <= 0) {
            return;
        }
        // Tiles cover a square as wide as the view's diagonal, so no corner stays bare at any angle.
        int width = getWidth(), height = getHeight();
        float reach = (float) Math.hypot(width, height);
        canvas.save();
        canvas.rotate(config.rotateDegree, width / 2f, height / 2f);
        // For a 1080x1920 view, reach is about 2203, so y runs from about -141 to 2061 and x from
        // about -561 to 1641.
        for (float y = (height - reach) / 2; y < (height + reach) / 2; y += stepY) {
            for (float x = (width - reach) / 2; x < (width + reach) / 2; x += stepX) {
                for (int i = 0; i < lines.size(); i++) {
                    // Baselines sit one lineHeight apart, starting one lineHeight below y, so the
                    // first line's glyphs fall inside the tile.
                    canvas.drawText(lines.get(i), x, y + lineHeight * (i + 1), paint);
                }
            }
        }
        canvas.restore();
    }
}
