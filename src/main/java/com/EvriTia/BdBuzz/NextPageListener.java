/*
 * Moves the Collection page spinner forward one position; on the last page the next index would
 * reach pageCount, so nothing happens.
 */
package com.EvriTia.BdBuzz;

import android.view.View;

class NextPageListener implements View.OnClickListener
{
	final Collection fatherObject;
	NextPageListener(Collection fatherObject)
	{
		this.fatherObject = fatherObject;
	}
	public void onClick(View v) 
	{
	    int nextPage = fatherObject.pageSpinner.getSelectedItemPosition() + 1;
		if (nextPage < fatherObject.pageCount)
		{
			fatherObject.pageSpinner.setSelection(nextPage);
		}
	}
}
