/*
 * Builds one row of the subscription list from an Offer. It inflates aboparam_cell, fills in the
 * price and name, and then, depending on autoRenew, shows either a cancel button with the renewal
 * date or a cancelled notice with the end date. A click on the cancel button passes the row's
 * index to AboParamDialog.confirmCancel.
 */
package com.EvriTia.BdBuzz.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Offer;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

class AboParamCell implements View.OnClickListener
{
	public Offer offer;

	/**
	 * Position of offer in the dialog's abos list, which confirmCancel uses to find the offer
	 * again.
	 */
	public int index;
	
	View view;

	public AboParamCell(AboParamDialog dialog, Offer offer, int index)
	{
		// Must be assigned before inflation, because the next line reads dialog.context.
		this.dialog = dialog;
		view = View.inflate(dialog.context, R.layout.aboparam_cell, null);
		this.offer = offer;
		this.index = index;

		ActionButtonStyler styler = ActionButtonStyler.getInstance();
		
		TextView txt = (TextView)view.findViewById(R.id.aboparamcell_prix);
		txt.setText("prix :\n" + offer.price + "\u20ac/mois");
		txt.setTypeface(styler.defaultFont);

		txt = (TextView)view.findViewById(R.id.aboparamcell_title);
		txt.setText(offer.name);
		txt.setTypeface(styler.boldFont);
		
		TextView txtCanceled = (TextView)view.findViewById(R.id.aboparamcell_canceledAbo);
		TextView txtRenew = (TextView)view.findViewById(R.id.aboparamcell_renouvellement);
		
		// The click listener is attached only in this branch, so only offers that still auto-renew
		// can start a cancellation.
		if(offer.autoRenew == true)
		{
			Button btn = (Button)view.findViewById(R.id.aboparamcell_cancelAbo);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
			txtCanceled.setVisibility(View.GONE);
			txtRenew.setText("date renouvellement :\n" +offer.endDate);
		}
		else
		{
			Button btn = (Button)view.findViewById(R.id.aboparamcell_cancelAbo);
			btn.setVisibility(View.GONE);
			txtCanceled.setVisibility(View.VISIBLE);
			txtRenew.setText("valable jusqu'au :\n" +offer.endDate);
		}
	}
	final AboParamDialog dialog;
	public void onClick(View p1)
	{
		AboParamDialog.confirmCancel(dialog, index);
	}
	
	
}
