/*
 * Clips the image to a centred circle whose diameter is the shorter side of the view. The path is
 * rebuilt on every draw, so size changes take effect at once.
 */
package com.cydatra.jwz.jwjview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round avatar: draws its image clipped to the largest circle that fits the view.
 */
public class JWJCircleImageView extends AppCompatImageView {
    public Path clipPath = new Path();

    public JWJCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        clipPath.reset();
        // For a 200 by 100 view, the circle centres at (100, 50) with radius 50.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring the saved canvas state keeps the circular clip from affecting anything drawn
        // after this view.
        canvas.restore();
    }
}
