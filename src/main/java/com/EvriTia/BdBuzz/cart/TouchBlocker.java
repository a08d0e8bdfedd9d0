package com.EvriTia.BdBuzz.cart;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true also stops the view's own click and long-click handling, because Android runs
 * those only when onTouch returns false.
 */
class TouchBlocker implements View.OnTouchListener
{
    final CartDialog owner;

    TouchBlocker(CartDialog caller)
    {
        this.owner = caller;
    }

    // Consumes every touch so it does not reach the views underneath
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
}
