/*
 * Touch listener that tints a view's background while it is pressed and clears the tint on release
 * or cancel.
 */
package com.EvriTia.BdBuzz.util;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class PressFeedbackListener implements View.OnTouchListener {

    PressFeedbackListener(ActionButtonStyler styler) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The view must have a background drawable, or these calls throw.
                Drawable background = v.getBackground();
                if(Build.VERSION.SDK_INT >= 29)
                    background.clearColorFilter();
                else
                    background.clearColorFilter();
                v.invalidate();
            }
        } else {
            // The tint 0xE0FFFFFF is white at alpha 224 of 255, drawn SRC_ATOP so it covers only
            // the drawable's painted pixels.
            Drawable background2 = v.getBackground();
            // BlendModeColorFilter exists only from API 29, so older versions use the PorterDuff
            // overload.
            if(Build.VERSION.SDK_INT >= 29)
                background2.setColorFilter(new BlendModeColorFilter(0xE0FFFFFF, BlendMode.SRC_ATOP));
            else
                background2.setColorFilter(0xE0FFFFFF, PorterDuff.Mode.SRC_ATOP);
            v.invalidate();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
