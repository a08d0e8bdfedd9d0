/*
 * Shows a help page in a dialog. The URL is the string resource whose id is passed to the
 * constructor; onCreate inflates the layout, loads that URL into the WebView and wires the close
 * button to dismiss the dialog.
 */
package com.EvriTia.BdBuzz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class HelpDialog extends Dialog implements 
    android.view.View.OnClickListener {
	
	
	WebView wbv;
	Button closeBut;
	Context cont;
	/**
	 * String resource id; its text, read with getString in onCreate, is loaded as the page URL.
	 */
	int rec;


	
	public HelpDialog(Context context, int rec) {
		super(context);
		this.rec=rec;
		this.cont =context;
	}
	
	public void onClick(View arg0) {
			dismiss();		
	}

	protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	  setContentView(R.layout.help);
    	  wbv = (WebView) findViewById(R.id.webViewHelp);
    	  closeBut = (Button)findViewById(R.id.ButCloseHelp);
    	  closeBut.setOnClickListener(this);
    	  wbv.setHorizontalScrollBarEnabled(false);
    	  // Lays the page out as a single column so it fits the dialog width, together with the
    	  // disabled horizontal scroll bar.
    	  wbv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    	  wbv.loadUrl(cont.getString(rec));

    }
  
	
	

}
