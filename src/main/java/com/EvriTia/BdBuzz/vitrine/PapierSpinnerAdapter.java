/*
 * Supplies the rows of a spinner with two choices. It reuses or inflates a styled text view and
 * labels it by position: 0 is "Papier et numérique" and 1 is "Numérique".
 */
package com.EvriTia.BdBuzz.vitrine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.ColoredSpinnerAdapter;

class PapierSpinnerAdapter extends ColoredSpinnerAdapter {
    final Papier papier;
    final Context context2;

    PapierSpinnerAdapter(Papier papier, Context c, int txtViewResourceId, String[] objects, Context context22) {
        super(c, txtViewResourceId, objects);
        this.papier = papier;
        this.context2 = context22;
    }

    @Override
    protected View getCustomView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only a fresh inflation gets the shared font and the
        // size of 18, so reused rows keep the styling they already had.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) TextView.inflate(this.context2, R.layout.vitrine_paper_txtspinner, null);
            text.setTypeface(ActionButtonStyler.getInstance().defaultFont);
            text.setTextSize(18.0f);
        }
        if (position == 0) {
            text.setText("Papier et numérique");
        } else if (position == 1) {
            text.setText("Numérique");
        } else {
            text.setText("");
        }
        return text;
    }
}
