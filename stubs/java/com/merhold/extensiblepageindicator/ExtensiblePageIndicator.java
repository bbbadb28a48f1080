// Stand-in for ExtensiblePageIndicator (com.merhold.extensiblepageindicator, not served): draws one dot per
// page of the ViewPager given to a(viewPager); the selected page's dot is wide.
package com.merhold.extensiblepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one rounded dot per adapter page, the selected page's dot three times as wide and white,
 * and redraws only when onPageSelected reports a new page, not while a page scrolls.
 */
public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int selected;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(ViewPager viewPager) {
        this.viewPager = viewPager;
        selected = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float dot = 8 * getResources().getDisplayMetrics().density;
        float x = (getWidth() - (count + 1) * dot * 2) / 2f;
        float y = (getHeight() - dot) / 2f;
        for (int i = 0; i < count; i++) {
            float width = i == selected ? dot * 3 : dot;
            paint.setColor(i == selected ? Color.WHITE : Color.LTGRAY);
            canvas.drawRoundRect(new RectF(x, y, x + width, y + dot), dot / 2, dot / 2, paint);
            x += width + dot;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
