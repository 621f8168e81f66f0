/*
 * Renders a vertical volume slider from three drawables and maps vertical touches to a value. The
 * drawables are a full-size frame, a centered volume icon and an inner fill running from a
 * value-dependent top edge down to the bottom. onDraw recomputes all rectangles through
 * setCoordinates before drawing, so the setters only store a value and request a redraw. Moves
 * strictly inside the bar and releases inside it set currentValue and notify a listener typed by
 * the interface declared in SeekBarBrightness. Values grow from 0 at the top toward maxScroll -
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

public class SeekBarVolume extends AppCompatSeekBar {
    private Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mainText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int widthLayout = 0;
    private int heightLayout = 0;
    private RectF mRect;
    private Drawable drawable;
    private Rect imgRect;
    private RectF rectCircle;
    //giá trị max của đoạn seekbar
    private int maxScroll = 100;
    //giá trị min của đoạn seekbar
    private int minScroll = 0;
    //giá trị hiện tại ở thời điểm bắt đầu setup
    private int currentValue = 100;
    private String scrollTitle = "MIC";

    /**
     * Typed with SeekBarBrightness's listener interface, so one listener implementation can be
     * registered on both sliders.
     */
    private SeekBarBrightness.onCurrentValueChangedListener mCallback;

    private int left;
    private int bottom;
    private int top;
    private int right;

    public interface onCurrentValueChangedListener {
        public void onValueChanged(int current, View obj);
    }

    public SeekBarVolume(Context context) {
        super(context);
        initView(context);
    }

    public SeekBarVolume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SeekBarVolume(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }

    //Khai bao thuoc tinh
    private void initView(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds mRect, imgRect and the fill edges from the current size and value; the drawing
        // below needs them in place.
        setCoordinates(getWidth(), getHeight());
        //Khi custom view ve ra mang trang, tso, size.
        drawable = getResources().getDrawable(R.drawable.boder);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);

        // The icon is drawn between the frame and the fill, so the fill hides any part of the icon
        // it overlaps.
        drawable = getResources().getDrawable(R.drawable.ic_volume);
        drawable.setBounds(imgRect);
        drawable.draw(canvas);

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
        float tamX = (float) (0.5 * w);
        float tamY = (float) (0.5 * h);
        float vuongH = (float) (0.5 * h);
        float vuongW = (float) (0.5 * w);
        // Covers the full view, so mRect.top is 0 and mRect.bottom is the view height.
        mRect = new RectF((int) (tamX - vuongW), (int) (tamY - vuongH),
                (int) (tamX + vuongW), (int) (tamY + vuongH));

        //Tạo biến cho img ở giữa
        tamX = (float) (0.5 * w);
        tamY = (float) (0.5 * h);
        vuongH = (float) (0.15 * h);
        // The icon box is 60% of the width and 30% of the height around the center; for w=100 and
        // h=200 it is (20,70)-(80,130).
        vuongW = (float) (0.30 * w);
        imgRect = new Rect((int) (tamX - vuongW), (int) (tamY - vuongH),
                (int) (tamX + vuongW), (int) (tamY + vuongH));

        float radCircle = h;
        float rearTop = mRect.top + radCircle;
        float rearBottom = mRect.bottom - radCircle;
        // Here rearTop is h and rearBottom is 0, so currentTam = h * (1 - currentValue / range).
        float currentTam = rearTop + ((float) (currentValue) / (float) (maxScroll - minScroll)) * (rearBottom - rearTop);
        tamX = (float) (0.5 * w);
        tamY = currentTam / 2;
        float vuongtamY = mRect.bottom - tamY;
        vuongW = (float) (0.5) * w;
        left = (int) (tamX - vuongW);
        // This equals h * currentValue / range. With h=300 and range 100, value 40 gives
        // currentTam 180, tamY 90 and top 120, so the fill covers y 120 to 300.
        top = (int) (mRect.bottom - 2 * tamY);
        right = (int) (tamX + vuongW);
        bottom = (int) mRect.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still handles the event, but true is returned on every path, so this view
        // keeps receiving the gesture.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float tamy = event.getY();
            if (tamy > mRect.top && tamy < mRect.bottom) {
                // The touch maps onto the range that drawing divides by, 0..100 by default.
                // Edge and outside moves keep the old value but still redraw.
                currentValue = (int) ((maxScroll - minScroll) * ((int) tamy - mRect.top) / (mRect.bottom - mRect.top));
                try {
                    // Throws when no listener is registered; the catch prints the trace, and the
                    // redraw below still happens.
                    mCallback.onValueChanged(currentValue, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // Bounds are inclusive on both axes, so a release exactly on an edge still sets the
            // value; at y equal to the bottom it gives the full range.
            if (x <= mRect.right && x >= mRect.left && y <= mRect.bottom && y >= mRect.top) {
                currentValue = (int) ((maxScroll - minScroll) * (y - mRect.top) / (mRect.bottom - mRect.top));
                invalidate();
            }
            try {
                // Reported on each release, including one outside the bar, where the unchanged
                // value is sent again; failures here are swallowed without logging.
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
        // Stored without a range check; the next draw positions the fill top from it.
        this.currentValue = currentValue;
        invalidate();
    }

    public void setMaxScroll(int max) {
        // Changes the range that both setCoordinates and onTouchEvent divide by, taking effect on
        // the next draw or touch.
        this.maxScroll = max;
        invalidate();
    }

    public int getMaxScroll() {
        return maxScroll;
    }

    /**
     * Accepts the brightness slider's listener type, matching mCallback.
     */
    public void setOnCurrentValueChangedListener(SeekBarBrightness.onCurrentValueChangedListener listener) {
        mCallback = listener;
    }

}
