/*
 * Moves the Collection page spinner back one position; on the first page the index would fall
 * below zero, so nothing happens.
 */
package com.EvriTia.BdBuzz;

import android.view.View;

class PreviousPageListener implements View.OnClickListener
{
	final Collection fatherObject;
	PreviousPageListener(Collection fatherObject)
	{
		this.fatherObject = fatherObject;
	}
	public void onClick(View v)
	{
	    int previousPage = fatherObject.pageSpinner.getSelectedItemPosition() - 1;
		if (previousPage >= 0)
		{
			fatherObject.pageSpinner.setSelection(previousPage);
		}
	}
}
