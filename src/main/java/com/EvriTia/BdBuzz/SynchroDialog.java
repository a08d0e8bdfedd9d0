/*
 * Untitled dialog that shows a synchronization message and one button. Both the button and the
 * back key call onCancel on the owner, which is cast to SyncManager, so the owner passed in must
 * be one. dismiss is ignored, and only dismissDialog closes the window. setMessage and
 * setButtonEnabled use views found in onCreate, so they work only after the dialog has been
 * created.
 */
package com.EvriTia.BdBuzz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SynchroDialog extends Dialog implements 
	android.view.View.OnClickListener{

	private SynchroCallback callback;

	private Button okButton;
	private TextView messageView;
	
	public SynchroDialog(Context context, SynchroCallback callback) {
		super(context);
		// The window feature is requested in the constructor, before onCreate sets the content
		// view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.callback = callback;
	}
	
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.synchro_in_process_dial);
    	okButton = (Button) findViewById(R.id.SIPD_But);
    	okButton.setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.SIPD_Text);    	
    }

    public void setButtonEnabled(boolean isEnabled)
    {
    	okButton.setEnabled(isEnabled);
    }
    
    public void setMessage(String message)
    {
    	messageView.setText(message);
    }

    public void onClick(View arg0) 
    {
    	((SyncManager)callback).onCancel();
    }
	
    // Ignore : seul dismissDialog() ferme la fenetre
    public void dismiss()
    {
    	return;
    }
    
    public void dismissDialog()
    {
    	super.dismiss();
    }
    
    public void onBackPressed()
    {
    	((SyncManager)callback).onCancel();
    }
}
