/*
 * Reloads the Collection results for the selected spinner page each time the page selection
 * changes.
 */
package com.EvriTia.BdBuzz;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener
{
	final Collection fatherObject;
	SpinnerSelectionListener2(Collection fatherObject)
	{
		this.fatherObject = fatherObject;
	}
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3)
	{
		// When spinner0Set is true, one selection event is skipped and the flag is cleared;
		// otherwise loadPagedResults gets the selected position and 0.
		if (!fatherObject.spinner0Set)
		{
			int selectedPage = fatherObject.pageSpinner.getSelectedItemPosition();
			fatherObject.loadPagedResults(selectedPage,0);
		}
		else {fatherObject.spinner0Set = false;}
	}
	
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
