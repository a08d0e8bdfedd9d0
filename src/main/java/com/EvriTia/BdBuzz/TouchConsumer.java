/*
 * Touch listener that returns true for every event, so touches on the view it is attached to are
 * consumed there.
 */
package com.EvriTia.BdBuzz;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumer implements View.OnTouchListener {
    final CollectionAdapter2 outer;
    
    TouchConsumer(CollectionAdapter2 outer) {
        this.outer =  outer;
    }
    
    // Consumes every touch event
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
    
    
}
