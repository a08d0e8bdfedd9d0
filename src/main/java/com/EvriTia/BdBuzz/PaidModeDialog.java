/*
 * Payment-method picker shown before a purchase. A payment button does nothing while the terms box
 * is unticked; instead it paints a red border on the terms layout, which BackgroundResetListener
 * clears on the next tick change. With the box ticked, the button's method code goes to the
 * callback, cast to CartDialog, and the dialog closes. Tapping the terms text opens the sales
 * conditions page.
 */
package com.EvriTia.BdBuzz;

import android.view.Window;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.EvriTia.BdBuzz.cart.CartDialog;
import com.EvriTia.BdBuzz.network.ApiUrls;

public class PaidModeDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Must be a CartDialog at runtime, since every payment case casts it before calling
	 * showPurchase.
	 */
	private PaidModeCallback callback;
	private CheckBox acceptCheckBox;
	/**
	 * Package-visible so that BackgroundResetListener can reset its background.
	 */
	RelativeLayout layout;
	private Context context;

	public PaidModeDialog(Context context, PaidModeCallback callback)
	{
		super(context);
		this.context= context;
		// It must be set before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.callback= callback;
	}
	
	/**
	 * Reads the widgets found in onCreate, so it can only run after the dialog has been created.
	 */
	public boolean validateAcceptance()
	{
		if (acceptCheckBox.isChecked()) 
		{
			return true;
		} 
		else 
		{
			layout.setBackgroundResource(R.drawable.transparent_and_red_border);
			return false;
		}
	}

	public void onClick(View v)
	{
		switch (v.getId()) {
		// Each payment button passes its own method code to showPurchase, and only after the
		// acceptance check succeeds.
		case R.id.paid_mode_wallet:
			if (validateAcceptance()) {
				((CartDialog)callback).showPurchase(4); 
				dismiss();
			}
			break;
		case R.id.paid_mode_paypal:
			if (validateAcceptance()) {
				((CartDialog)callback).showPurchase(2); 
				dismiss();
			}
			break;
		case R.id.paid_mode_cb:
			if (validateAcceptance()) {
				((CartDialog)callback).showPurchase(5);
				dismiss();
			}
			break;
		case R.id.paidModeDial_cdvText:
			// Opens the /site/cgv address built by ApiUrls through a generic view intent, leaving
			// this dialog open.
			Intent i = new Intent("android.intent.action.VIEW", Uri.parse(ApiUrls.getSiteUrl("/site/cgv")));
			context.startActivity(i);
			break;
		case R.id.paid_mode_dial_Annul_But:
			dismiss();
		}
	}

	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.paid_mode_dial);

		((ImageButton)findViewById(R.id.paid_mode_wallet)).setVisibility(View.GONE);
		((ImageButton)findViewById(R.id.paid_mode_paypal)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.paid_mode_cb)).setOnClickListener(this);
		((Button)findViewById(R.id.paid_mode_dial_Annul_But)).setOnClickListener(this);

		layout = (RelativeLayout)findViewById(R.id.paidModeDial_cdvLayout);
		acceptCheckBox= ((CheckBox)findViewById(R.id.paidModeDial_cdvCheck));
		acceptCheckBox.setOnCheckedChangeListener(new BackgroundResetListener(this));

		TextView cdvText = (TextView)findViewById(R.id.paidModeDial_cdvText);
		cdvText.setOnClickListener(this);
		// The label is HTML built with Html.fromHtml: a black sentence followed by an underlined,
		// bold, italic blue link text naming the sales conditions.
		cdvText.setText(Html.fromHtml(new StringBuilder("<font color='")
				.append("#000000")
				.append("'>")
				.append("En cochant cette case, j'accepte et je reconnais avoir ")
				.append("pris connaissance des ")
				.append("</font>")
				.append("<u>")
				.append("<b>")
				.append("<i>")
				.append("<font color='")
				.append("#0000FF")
				.append("'>")
				.append("Conditions Générales de Vente.")
				.append("</font>")
				.append("</i>")
				.append("</b>")
				.append("</u>")
				.toString())
		);
	}
}
