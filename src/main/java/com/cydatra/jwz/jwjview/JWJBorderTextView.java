/*
 * Draws text with an outline by keeping a hidden TextView that renders the same text with a stroke
 * paint in the border color. Text, layout params, measurement and layout are mirrored onto it so
 * both break lines alike, and each frame paints the outline first with the normal fill on top.
 */
package com.cydatra.jwz.jwjview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.handlers.ResourceIds;

public class JWJBorderTextView extends AppCompatTextView {
    public int strokeWidth = 4;
    public int borderColor = Color.WHITE;

    public TextView innerTextView = null;

    public JWJBorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        Log.i("jwjp","border text view 3");

        innerTextView = new TextView(context, attrs, 0);

        TypedArray a = context.obtainStyledAttributes(attrs,
                    ResourceIds.borderTextViewAttrs, 0, 0);

        // Index 1 is the stroke width in pixels and index 0 the color; the defaults are 4 px and
        // white.
        strokeWidth = a.getDimensionPixelSize(1, 4);
        borderColor = a.getColor(0, Color.WHITE);
        a.recycle();


        TextPaint tp = innerTextView.getPaint();
        tp.setStrokeWidth(strokeWidth);
        tp.setStyle(Paint.Style.STROKE);
        // 设置边框文字的字体颜色
        innerTextView.setTextColor(borderColor);

        // Gravity is copied only here, so later gravity changes on this view do not reach the
        // outline.
        innerTextView.setGravity(getGravity());

        Log.i("jwjp","border text view 2");
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stroke is drawn first so the fill drawn by super covers its inner half.
        innerTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        innerTextView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence innerText = innerTextView.getText();
        // Catches text set during the superclass constructor, which setText could not mirror
        // because innerTextView was still null then.
        if (innerText == null || !innerText.equals(getText())) {
            // 将原TextView中的文字拷贝到innerTextView中
            innerTextView.setText(getText());

            // 重新渲染
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        innerTextView.setLayoutParams(params);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Null while the superclass constructor runs, which may already call setText.
        if (innerTextView != null) {
            innerTextView.setText(text);
        }
    }
}
