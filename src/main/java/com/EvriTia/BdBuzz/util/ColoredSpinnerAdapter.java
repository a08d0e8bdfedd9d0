/*
 * Spinner adapter over a string array in which position 0 is styled apart from the other rows. For
 * the closed view, it reuses ArrayAdapter's row, built from the given layout resource, and greys
 * the text at position 0. Drop-down rows are built in code: a RelativeLayout holding one centred
 * TextView in the ActionButtonStyler font, cached in a DropDownHolder through the view tag. Row 0
 * takes the configurable background and text colour. Other rows get a transparent background and
 * black text.
 */
package com.EvriTia.BdBuzz.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.R;

public class ColoredSpinnerAdapter extends ArrayAdapter{
    private Context context;
    /**
     * These styles apply only to drop-down row 0. The setters change them for rows drawn after the
     * change.
     */
    private int backgroundResource = R.color.numeriqueColor;
    private int textColor = Color.WHITE;
    private String[] items;

    public ColoredSpinnerAdapter(Context context, int textViewResourceId,
            String[] items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    protected View getCustomView(final int position, View convertView, ViewGroup centerView) {
        View spinnerRow;

        // The row layout must contain R.id.spinnerText, because findViewById is cast and used
        // directly.
        if(position == 0){
            // Le premier element est affiche en gris
            spinnerRow = super.getView(position, convertView, centerView);
            TextView textView = ((TextView)spinnerRow.findViewById(R.id.spinnerText));
            textView.setTextColor(Color.GRAY);
        }else{
            spinnerRow = super.getView(position, convertView, centerView);
        }

        return spinnerRow;
    }

    public void setBackgroundResource(int resource){
        backgroundResource = resource;
    }

    public void setTextColor(int color){
        textColor = color;
    }

    @Override
    public int getCount() {
        // Counts the same array that was given to super and is read in getDropDownView.
        return items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        // A new row is built only when there is no recycled view. The holder stored as the tag
        // lets later calls reuse the TextView.
        if (listItem == null) {
            listItem = new RelativeLayout(context);
            DropDownHolder holder = new DropDownHolder(this);

            holder.textView = new TextView(context);
            holder.textView.setGravity(Gravity.CENTER);
            holder.textView.setTypeface(ActionButtonStyler.getInstance().defaultFont);
            ((RelativeLayout)listItem).addView(holder.textView);

            listItem.setTag(holder);
        } 

        DropDownHolder holder = (DropDownHolder) listItem.getTag();

        // A recycled row may last have shown a different position, so each branch resets the
        // background, colour, height and size.
        if(position == 0){
            listItem.setBackgroundResource(backgroundResource);
            holder.textView.setTextColor(textColor);
            // The height is 40 converted by ScreenInfo.toPx. setTextSize(20) is in scaled pixels.
            holder.textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenInfo.toPx(40)));
            holder.textView.setTextSize(20);
        }else{
            listItem.setBackgroundResource(R.drawable.but_transparent);
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenInfo.toPx(40)));
            holder.textView.setTextSize(20);
        }


        holder.textView.setText(items[position]);

        return listItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The closed spinner view and the list view share getCustomView.
        return getCustomView(position, convertView, parent);
    }

}
