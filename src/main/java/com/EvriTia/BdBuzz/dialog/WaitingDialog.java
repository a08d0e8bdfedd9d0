/*
 * Blocking progress dialog that shows a message. Its dismiss is empty, so neither the back key nor
 * a framework dismiss closes it, and callers must use close. setLoading must be called before the
 * first show, because onCreate reads it to switch to the coloured background with white text.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

//La dialog d'attente
public class WaitingDialog extends Dialog {

	private String message;
	private Context context;
	private boolean loading = false;
	
	public WaitingDialog(Context context, String msg) {
		super(context);
		message = msg;
		this.context = context;
	}
	
	/**
	 * The only way to close this dialog, through the base class dismiss.
	 */
	public void close() {
		super.dismiss();
	}

	//Ne peut pas se fermer :
	@Override
	public void dismiss() {
	}

	public void setLoading(boolean loading) {
		this.loading=loading;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting_dialog);

		ActionButtonStyler styler = ActionButtonStyler.getInstance();
		TextView msgtext = (TextView) findViewById(R.id.waitingDialog_txt);
		msgtext.setTypeface(styler.defaultFont);
		msgtext.setText(message);
		msgtext.setTextSize(19);
		
		if(loading==true){
			((LinearLayout)findViewById(R.id.waiting_background)).setBackgroundColor(ContextCompat.getColor(context, R.color.numeriqueColor));
			msgtext.setTextColor(Color.WHITE);
		}
	}
}
