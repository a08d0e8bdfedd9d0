/*
 * Forwards a click to ContactListAdapter.dispatchItemClick, using the clicked view's id as the
 * position of the TitledUri item in the adapter.
 */
package com.EvriTia.BdBuzz;

import android.view.View;

class ItemClickListener implements android.view.View.OnClickListener {

	final ContactListAdapter outer;

	ItemClickListener(ContactListAdapter contactListAdapter) {
		this.outer = contactListAdapter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ContactListAdapter.dispatchItemClick(outer, (TitledUri) outer.getItem(id), v);
	}
}
