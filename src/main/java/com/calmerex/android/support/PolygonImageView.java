/*
 * An ImageView that clips everything it draws to a rounded rectangle covering the whole view. The
 * corner radius comes from setCornerRadius and starts at 0, which gives square corners.
 */
package com.calmerex.android.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a rounded square (used for avatars).
 */
public class PolygonImageView extends ImageView {

    private float cornerRadius = 0;
    /**
     * Path and rect are kept as fields and reset on each draw, so onDraw allocates nothing.
     */
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();

    public PolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        // Redraws the view so the new radius takes effect at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The canvas state is saved before clipping and restored after the image draws, so the
        // clip does not carry into later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
