/*
 * Spinner adapter whose rows show entries of qu rather than the names passed to the superclass. A
 * recycled convertView is reused as is. Otherwise a text view is inflated and styled once with the
 * default font, size 20 and opaque black. Positions past the end of qu get empty text, so qu may
 * be shorter than names without causing an index error.
 */
package com.EvriTia.BdBuzz.cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.ColoredSpinnerAdapter;

class CartItemAdapter extends ColoredSpinnerAdapter
{
    final CartDialog owner;
    final String[] qu;

    CartItemAdapter(CartDialog caller, Context context, int res, String[] names, String[] qu)
    {
        super(context, res, names);
        this.owner = caller;
        this.qu = qu;
    }

    @Override
    protected View getCustomView(int position, View convertView, ViewGroup parent)
    {
        TextView uiTxt = (TextView) convertView;
        if (uiTxt == null)
        {
            uiTxt = (TextView) View.inflate(this.owner.context, R.layout.vitrine_paper_txtspinner, null);
            uiTxt.setTypeface(ActionButtonStyler.getInstance().defaultFont);
            uiTxt.setTextSize(20.0f);
            uiTxt.setTextColor(-16777216);
        }
        if (position < this.qu.length)
        {
            uiTxt.setText(this.qu[position]);
        } else
        {
            uiTxt.setText("");
        }
        return uiTxt;
    }
}
