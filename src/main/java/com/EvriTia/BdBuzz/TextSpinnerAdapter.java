/*
 * Spinner adapter over a list of CharSequence items. The closed spinner shows a newly built,
 * centered white TextView for each position. Drop-down rows are inflated from aff_spinner and
 * reused through a SpinnerViewHolder kept in each row's tag. The position doubles as the item id.
 */
package com.EvriTia.BdBuzz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TextSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
	private ArrayList items;
	/**
	 * Static, so each new adapter replaces the inflater with one taken from the activity it was
	 * given.
	 */
	private static LayoutInflater inflater;
	private Activity activity;
	
	public TextSpinnerAdapter(ArrayList itemsIn, Activity activity){ 
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items=itemsIn;
		this.activity=activity;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}   
    
	@Override
	public long getItemId(int position) {
		return position;
	}   
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored; each item must be a
		// CharSequence or the cast fails.
		TextView vi = new TextView(activity);
		vi.setText((CharSequence) items.get(position));
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		vi.setTextColor(Color.WHITE);
		vi.setGravity(Gravity.CENTER);
		return vi;
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		SpinnerViewHolder holder;
		  // When convertView is not null, we can reuse it directly, there is no need
	    // to reinflate it. We only inflate a new View when the convertView supplied
	    // by ListView is null.
	    if (convertView != null){
	    	// A recycled row already carries the holder set below, so its TextView is reused
	    	// without another findViewById.
	    	holder = (SpinnerViewHolder) convertView.getTag();
	    }else {
			holder = new SpinnerViewHolder();
	    	convertView = inflater.inflate(R.layout.aff_spinner, null);
			holder.textView= (TextView) convertView.findViewById(R.id.affSpinnerNum);
			convertView.setTag(holder);
		}

		holder.textView.setText((CharSequence) items.get(position));
		return convertView;
	}


}
