/*
 * Draws an ImageSpan's drawable vertically centred on its text line instead of resting on the
 * baseline. The draw method moves the canvas to the computed position and paints the drawable
 * there.
 */
package com.tortera.smarthome.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    /**
     * 将图片放到居中位置显示
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Drawable b = getDrawable();
        // translate 重新定位x和y
        // 图片居中显示的位置y,等于，本行居中的位置(即(y + fm.descent + y + fm.ascent)/2)，减去图片尺寸的一半
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
        // Saving and restoring the canvas keeps this translation from shifting any text or span
        // drawn after this one.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
