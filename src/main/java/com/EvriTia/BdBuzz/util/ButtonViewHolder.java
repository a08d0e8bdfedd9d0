/*
 * Holder for the subviews of one action button, filled in and cached in the view's tag by
 * ActionButtonStyler.getViewHolder.
 */
package com.EvriTia.BdBuzz.util;

import android.view.View;
import android.widget.TextView;

public class ButtonViewHolder {
    public TextView iconLabel;
    public View backgroundView;
    public View rootView;
    public int state;
    public TextView textLabel;
    public TextView priceLabel;

    public ButtonViewHolder(ActionButtonStyler styler) {
    }

    /**
     * Applies one drawable to both the inner background and the root view; both fields must
     * already be set.
     */
    public void applyBackground(int resId) {
        this.backgroundView.setBackgroundResource(resId);
        this.rootView.setBackgroundResource(resId);
    }
}
