/*
 * Draws a vertical brightness slider as three stacked drawables and turns vertical touches into a
 * new value. The drawables are an outer frame, a centered icon and an inner fill whose top edge
 * follows currentValue. Each onDraw first recomputes every rectangle from the current size and
 * value in setCoordinates, so changing the value and calling invalidate is enough to move the
 * fill. onTouchEvent updates currentValue on moves and releases inside the bar, reports it to the
 * registered listener and redraws. Values run from 0 at the top of the bar to maxScroll -
 * minScroll at the bottom.
 */
package com.quabeza.controlscenterdemo.customseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quabeza.controlscenterdemo.R;

public class SeekBarBrightness extends AppCompatSeekBar {
    private Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mainText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int widthLayout = 0;
    private int heightLayout = 0;
    private RectF mRect;
    private Drawable drawable;
    private float mTextSize;
    private float mTextStroke;
    private Rect imgRect;
    private RectF rectCircle = new RectF();
    //giá trị max của đoạn seekbar
    private int maxScroll = 100;
    //giá trị min của đoạn seekbar
    private int minScroll = 0;
    //giá trị hiện tại ở thời điểm bắt đầu setup
    private int currentValue = 100;
    private String scrollTitle = "MIC";

    private int left;
    private int bottom;
    private int top;
    private int right;

    /**
     * Callback for value changes; SeekBarVolume also uses this interface for its listener.
     */
    public interface onCurrentValueChangedListener {
        public void onValueChanged(int current, View obj);
    }

    private onCurrentValueChangedListener mCallback;

    public SeekBarBrightness(Context context) {
        super(context);
        initView(context);
    }

    public SeekBarBrightness(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SeekBarBrightness(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }

    //Khai bao thuoc tinh
    private void initView(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run before the drawing below, since it sets imgRect and the fill edges the
        // drawables are bounded by.
        setCoordinates(getWidth(), getHeight());
        //Khi custom view ve ra mang trang, tso, size.
        drawable = getResources().getDrawable(R.drawable.boder);
        // Each drawable is loaded from resources on every draw, then bounded and painted in order.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);

        drawable = getResources().getDrawable(R.drawable.ic_brightness_white);
        drawable.setBounds(imgRect);
        drawable.draw(canvas);

        // Drawn last, so the fill covers the icon wherever they overlap.
        drawable = getResources().getDrawable(R.drawable.boder_in);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        widthLayout = w;
        heightLayout = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //Dinh nghia toa do;
    private void setCoordinates(int w, int h) {
        // The outer rectangle spans the whole view, from (0,0) to (w,h), so mRect.top is 0 and
        // mRect.bottom is the height.
        float tamX = (float) (0.5 * w);
        float tamY = (float) (0.5 * h);
        float vuongH = (float) (0.5 * h);
        float vuongW = (float) (0.5 * w);
        mRect = new RectF((int) (tamX - vuongW), (int) (tamY - vuongH),
                (int) (tamX + vuongW), (int) (tamY + vuongH));

        //Tạo biến cho img ở giữa
        tamX = (float) (0.5 * w);
        tamY = (float) (0.5 * h);
        // The icon box is 70% of the width and 30% of the height, centered; for w=100 and h=200 it
        // is (15,70)-(85,130).
        vuongH = (float) (0.15 * h);
        vuongW = (float) (0.35 * w);
        imgRect = new Rect((int) (tamX - vuongW), (int) (tamY - vuongH),
                (int) (tamX + vuongW), (int) (tamY + vuongH));

        // With radCircle equal to h, rearTop is h and rearBottom is 0, so currentTam falls from h
        // at value 0 to 0 at a full-range value.
        float radCircle = h;
        float rearTop = mRect.top + radCircle;
        float rearBottom = mRect.bottom - radCircle;
        float currentTam = rearTop + ((float) (currentValue) / (float) (maxScroll - minScroll)) * (rearBottom - rearTop);
        tamX = (float) (0.5 * w);
        tamY = currentTam / 2;
        float vuongtamY = mRect.bottom - tamY;
        vuongW = (float) (0.5) * w;
        left = (int) (tamX - vuongW);
        // This works out to h * currentValue / (maxScroll - minScroll). For h=200 and the default
        // range, value 25 gives currentTam 150 and top 50, the same point a touch at y=50
        // produces. Value 100 gives top 200, an empty fill.
        top = (int) (mRect.bottom - 2 * tamY);
        right = (int) (tamX + vuongW);
        bottom = (int) mRect.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base SeekBar handling runs first, but its result is ignored and every path returns
        // true, so this view keeps receiving the gesture.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float tamy = event.getY();
            if (tamy > mRect.top && tamy < mRect.bottom) {
                // The touch maps onto the range that drawing divides by; y=50 on a 200-high bar
                // with the default range of 100 gives 25. The bounds are strict, so a move on the
                // edge or outside leaves the value unchanged but still redraws.
                currentValue = (int) ((maxScroll - minScroll) * ((int) tamy - mRect.top) / (mRect.bottom - mRect.top));
                try {
                    // With no listener set, this call throws and the catch prints the stack trace;
                    // the new value and the redraw still apply.
                    mCallback.onValueChanged(currentValue, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // A release counts only inside the bar, with edges included, unlike the strict bounds
            // applied to moves.
            if (x <= mRect.right && x >= mRect.left && y <= mRect.bottom && y >= mRect.top) {
                currentValue = (int) ((maxScroll - minScroll) * (y - mRect.top) / (mRect.bottom - mRect.top));
                invalidate();
            }
            try {
                // The listener is told the value on every release, even one outside the bar, where
                // the last value is sent again; errors here are dropped silently.
                mCallback.onValueChanged(currentValue, this);
            } catch (Exception e) {
            }
            invalidate();
        }
        return true;
    }

    public void setScrollTitle(String title) {
        scrollTitle = title;
        invalidate();
    }

    public String getScrollTitle() {
        return scrollTitle;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        // No range check is made here; the next draw places the fill top by the formula in
        // setCoordinates for whatever value is stored.
        this.currentValue = currentValue;
        invalidate();
    }

    public void setMaxScroll(int max) {
        // Both drawing and touch mapping divide by maxScroll - minScroll, so this rescales the
        // value range from the next draw or touch.
        this.maxScroll = max;
        invalidate();
    }

    public int getMaxScroll() {
        return maxScroll;
    }

    public void setOnCurrentValueChangedListener(onCurrentValueChangedListener listener) {
        mCallback = listener;
    }

}
