package com.SolvoLia.MettanLibrary.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView which reports its scroll to a ScrollListener
 * CF ScrollListener
 */
public class MTObservableScrollView extends ScrollView {

    private ScrollListener listener = null;

    public MTObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollListener mListener) { this.listener = mListener; }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A new touch on the view starts a scroll gesture.
        if (listener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onScrollStart();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

}
