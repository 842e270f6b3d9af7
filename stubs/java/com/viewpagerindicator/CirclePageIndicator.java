// Stand-in for the ViewPagerIndicator library (the served build is for the old support ViewPager):
// a row of dots under an androidx ViewPager, one a page, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View {

    /** A mid grey that shows on light and dark backgrounds alike. */
    private static final int DOT_COLOR = 0xFF777777;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /** Distance between the centres of two dots. */
    private final float spacing;

    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 3 * radius;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(DOT_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(DOT_COLOR);
    }

    /**
     * Shows one dot for each page of the pager's adapter, which must be set first, and follows the
     * pager as its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float dotsWidth = count > 0 ? 2 * radius + (count - 1) * spacing : 0;
        int width = (int) Math.ceil(dotsWidth + strokePaint.getStrokeWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** The row of dots is centred in the view. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float dotsWidth = 2 * radius + (count - 1) * spacing;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float firstX = getPaddingLeft() + (innerWidth - dotsWidth) / 2 + radius;
        float y = getPaddingTop() + innerHeight / 2;
        for (int i = 0; i < count; i++) {
            float x = firstX + i * spacing;
            if (i == currentPage) {
                canvas.drawCircle(x, y, radius, fillPaint);
            } else {
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }
    }
}
