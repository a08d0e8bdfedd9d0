/*
 * When a spinner selection changes, reloads the Collection's paged results from page 1, using the
 * position of view2PageSpinner as the sort. While spinner1Set is true, one selection event is used
 * up: the flag is cleared and nothing loads.
 */
package com.EvriTia.BdBuzz;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
	final Collection collection;

	SpinnerSelectionListener(Collection collection)
	{
		this.collection = collection;
	}

	@Override
	public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id)
	{
		if (!collection.spinner1Set)
		{
			// The position comes from view2PageSpinner, not from the event's pos argument.
			int sort = collection.view2PageSpinner.getSelectedItemPosition();
			
			collection.loadPagedResults(sort, 1);
		}
		else
		{
			collection.spinner1Set = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
