/*
 * Guards both touch entry points with one flag. While the flag is false, onInterceptTouchEvent and
 * onTouchEvent return false without calling HorizontalScrollView, so no drag can start here. While
 * it is true, both defer to the superclass. The flag starts true and can be flipped at any time.
 */
package com.landavio.demo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose horizontal slide can be switched off: it then neither intercepts
 * nor handles touches, which all go to its child.
 */
public class ScrollMenu extends HorizontalScrollView {
    private boolean openHorizontalSlide = true;

    public ScrollMenu(Context context) {
        super(context);
    }

    public ScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOpenHorizontalSlide(boolean open) {
        openHorizontalSlide = open;
    }

    public boolean isOpenHorizontalSlide() {
        return openHorizontalSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the superclass does not see these events at all while sliding
        // is off.
        return openHorizontalSlide && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return openHorizontalSlide && super.onTouchEvent(ev);
    }
}
