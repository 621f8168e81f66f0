/*
 * Draws a slider whose colour bar blends linearly between seed colours, with an optional alpha bar
 * beneath it. A touch moves whichever bar the press began on to a position from 0 to the max
 * position, and getColor combines the two bars.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour slider library, which no registry here serves. It holds only what
 * SizeActivity calls: a colour bar blending between the seed colours and an optional alpha bar,
 * each with a position from 0 to the max position that a touch moves.
 */
public class ColorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colorSeeds = {Color.BLACK, Color.WHITE};
    private int maxPosition = 100;
    private int colorBarPosition;
    private int alphaBarPosition;
    private boolean showAlphaBar;
    private float barHeight;
    private float thumbHeight;
    private float barMargin;
    private boolean touchingAlphaBar;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBarHeight(2);
        setThumbHeight(30);
        setBarMargin(5);
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
        invalidate();
    }

    /** Takes an array resource of colours. */
    public void setColorSeeds(int resId) {
        TypedArray array = getResources().obtainTypedArray(resId);
        colorSeeds = new int[array.length()];
        for (int i = 0; i < colorSeeds.length; i++) {
            colorSeeds[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        invalidate();
    }

    public void setColorBarPosition(int position) {
        colorBarPosition = Math.max(0, Math.min(maxPosition, position));
        invalidate();
    }

    /** Position 0 is transparent and the max position opaque. */
    public void setAlphaBarPosition(int position) {
        alphaBarPosition = Math.max(0, Math.min(maxPosition, position));
        invalidate();
    }

    public void setShowAlphaBar(boolean show) {
        showAlphaBar = show;
        requestLayout();
    }

    public void setBarHeight(float dp) {
        barHeight = dp * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    public void setThumbHeight(float dp) {
        thumbHeight = dp * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    public void setBarMargin(float dp) {
        barMargin = dp * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    /** The colour at the colour bar's position, with the alpha bar's alpha when it is shown. */
    public int getColor() {
        int color = colorAt(colorBarPosition);
        if (!showAlphaBar) {
            return color;
        }
        return (color & 0x00ffffff) | ((255 * alphaBarPosition / maxPosition) << 24);
    }

    private int colorAt(int position) {
        if (colorSeeds.length == 1) {
            return colorSeeds[0];
        }
        float place = (float) position / maxPosition * (colorSeeds.length - 1);
        int index = Math.min((int) place, colorSeeds.length - 2);
        float part = place - index;
        int from = colorSeeds[index];
        int to = colorSeeds[index + 1];
        return Color.argb(blend(Color.alpha(from), Color.alpha(to), part), blend(Color.red(from), Color.red(to), part),
                blend(Color.green(from), Color.green(to), part), blend(Color.blue(from), Color.blue(to), part));
    }

    private static int blend(int from, int to, float part) {
        return Math.round(from + (to - from) * part);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbHeight + (showAlphaBar ? barMargin + thumbHeight : 0));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchingAlphaBar = showAlphaBar && event.getY() - getPaddingTop() > thumbHeight + barMargin / 2;
        }
        float left = getPaddingLeft() + thumbHeight / 2;
        float width = getWidth() - getPaddingRight() - thumbHeight / 2 - left;
        int position = width <= 0 ? 0 : Math.round((event.getX() - left) / width * maxPosition);
        if (touchingAlphaBar) {
            setAlphaBarPosition(position);
        } else {
            setColorBarPosition(position);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbHeight / 2;
        float right = getWidth() - getPaddingRight() - thumbHeight / 2;
        float step = (right - left) / (colorSeeds.length == 1 ? 1 : colorSeeds.length - 1);
        float center = getPaddingTop() + thumbHeight / 2;
        for (int i = 0; i < colorSeeds.length; i++) {
            paint.setColor(colorSeeds[i]);
            canvas.drawRect(left + step * (i - 0.5f), center - barHeight / 2, left + step * (i + 0.5f), center + barHeight / 2, paint);
        }
        drawThumb(canvas, left + (right - left) * colorBarPosition / maxPosition, center, colorAt(colorBarPosition));
        if (showAlphaBar) {
            center += thumbHeight + barMargin;
            paint.setColor(Color.GRAY);
            canvas.drawRect(left, center - barHeight / 2, right, center + barHeight / 2, paint);
            drawThumb(canvas, left + (right - left) * alphaBarPosition / maxPosition, center, getColor());
        }
    }

    private void drawThumb(Canvas canvas, float x, float y, int color) {
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, thumbHeight / 2, paint);
        paint.setColor(color);
        canvas.drawCircle(x, y, thumbHeight / 2 - 2, paint);
    }
}
