/*
 * WebView that can take horizontal drags away from its children. onInterceptTouchEvent records the
 * X position on touch down. When horizontal scrolling is disallowed, it claims any move more than
 * 10 pixels sideways from that point. Scroll calls are logged and passed on unchanged.
 */
package com.SolvoLia.MettanLibrary.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

public class MettanWebView extends WebView {

    private float touchStartX;
    private boolean allowHorizontalScroll = true;

    public MettanWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float touchDistanceX = ev.getX() - touchStartX;
                MettanLogger.logInfo("Action move touchDistanceX = " + touchDistanceX);
                // For example, a touch down at x=100 and a move to x=112 give a distance of 12,
                // which is over 10, so the gesture is intercepted. Leftward moves also count
                // because the absolute value is compared.
                if (allowHorizontalScroll == false && Math.abs(touchDistanceX) > 10) {
                    MettanLogger.logError("HORIZONTAL !");
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollBy(int x, int y) {
        MettanLogger.logInfo("scrollBY");
        super.scrollBy(x, y);

    }

    @Override
    public void scrollTo(int x, int y) {
        MettanLogger.logDebug("scrollTO");
        super.scrollTo(x, y);
    }


}
