/*
 * Keeps a view's layout height equal to the bottom edge of the window's visible display frame, so
 * the view shrinks when that frame does, for example while a soft keyboard covers the lower part
 * of the window. assistActivity registers a global-layout listener. On each layout pass the
 * listener recomputes the visible bottom and, only when it changed, writes it into the view's
 * layout params and requests another layout.
 */
package com.landavio.demo.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug5497Workaround {
    private View mChildOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;

    /**
     * The new instance is not stored; it stays reachable through the listener registered on the
     * view's tree observer.
     */
    public static void assistActivity(View content) {
        new AndroidBug5497Workaround(content);
    }

    private AndroidBug5497Workaround(View content) {
        //判断content是否存在
        if (content != null) {
            this.mChildOfContent = content;
            //给View添加全局的布局监听器
            this.mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            this.frameLayoutParams = this.mChildOfContent.getLayoutParams();
        }

    }

    private void possiblyResizeChildOfContent() {
        //计算出可见高度
        int usableHeightNow = this.computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first non-zero height is applied. The
        // requestLayout below triggers another layout pass, which then sees the same height and
        // stops here.
        if (usableHeightNow != this.usableHeightPrevious) {
            //设置content的可以高度为当前可见高度
            this.frameLayoutParams.height = usableHeightNow;
            //重绘
            this.mChildOfContent.requestLayout();
            this.usableHeightPrevious = usableHeightNow;
        }

    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        this.mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The frame is in screen coordinates, so this is the visible bottom edge rather than a
        // height: a frame with top 72 and bottom 1200 sets the height to 1200, not 1128.
        return r.bottom;
    }


}
