/*
 * Stand-in for the RollViewPager library (com.jude.rollviewpager), which no package registry
 * serves: a row of dots, one per page, the current one in the focus colour.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jude.rollviewpager.HintView;

/**
 * Dots have radius a fifth of the height and centres four radii apart, and the row is centred;
 * each setter stores its value and redraws.
 */
public class ColorPointHintView extends View implements HintView {

    private final int focusColor;
    private final int normalColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    @Override
    public void setCurrent(int position) {
        this.current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 5f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
