/*
 * Modal message dialog with an optional hint and title. It runs in mode 1 with only the OK button,
 * or mode 2 with OK and cancel buttons. Constructors only store the texts, mode and listener, and
 * onCreate builds the views from them. A click reports true for OK or false for cancel to the
 * optional ConfirmListener, then closes the dialog. The back key is ignored, so the dialog closes
 * only through its buttons.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;

public class ErrorDialog extends Dialog implements OnClickListener
{
	private String		message;
	private String		hint;
	private String		okText			= null;
	private String		cancelText		= null;
	private int			mode;
	private Button		okButton;
	private Button		cancelButton;
	private TextView	messageText;
	private TextView	hintText;
	private TextView	titre			= null;
	private String		titre_		= null;

	private ConfirmListener	listener	= null;

	public ErrorDialog(Context context, String msg, String hint)
	{
		// mode 1 : message d'erreur seulement
		super(context);
		message = msg;
		this.hint = hint;
		mode = 1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	public ErrorDialog(Context context, String msg)
	{
		// mode 1 : message d'erreur seulement
		super(context);
		message = msg;
		this.hint = "";
		mode = 1;
	}

	public void setTitle(String t)
	{
		// Before onCreate the title view is still null, so the text is kept in titre_ and applied
		// during onCreate.
		if (titre != null)
			titre.setText(t);
		else
			titre_ = t;
	}

	public ErrorDialog(Context context, String msg, String hint, ConfirmListener listener)
	{
		// mode 2 : deux boutons
		super(context);
		this.message = msg;
		this.hint = hint;
		mode = 2;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public ErrorDialog(Context context, String msg, String hint, String okText, String cancelText, ConfirmListener listener)
	{
		// mode 2 : deux boutons
		super(context);
		this.message = msg;
		this.hint = hint;
		mode = 2;
		this.listener = listener;
		this.okText = okText;
		this.cancelText = cancelText;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public ErrorDialog(Context context, String msg, String hint, ConfirmListener listener, boolean singleButton)
	{
		super(context);
		message = msg;
		this.hint = hint;
		// singleButton picks mode 1, which hides the cancel button, while the listener still
		// receives true from OK.
		if (singleButton)
			mode = 1;
		else
			mode = 2;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onBackPressed()
	{
		// Nope
	}

	@Override
	public void onClick(View view)
	{
		if (listener != null)
		{
			// The listener is told which button was pressed. The dialog is dismissed after any
			// click, even when no listener is set.
			if (view.getId() == R.id.ErrorDialogBut)
			{
				listener.onResult(true);
			}
			else if (view.getId() == R.id.ErrorDialogButAnnul)
			{
				listener.onResult(false);
			}
		}
		this.dismiss();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error_dialog);
		messageText = (TextView) findViewById(R.id.ErrorDialogText);
		hintText = (TextView) findViewById(R.id.ErrorDialogHint);
		okButton = (Button) findViewById(R.id.ErrorDialogBut);
		if (okText != null)
			okButton.setText(okText);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.ErrorDialogButAnnul);
		if (cancelText != null)
			cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(this);
		titre = (TextView) findViewById(R.id.errorDialogTitle);
		// This applies a title given through setTitle before the views existed.
		if (titre_ != null && titre != null)
			titre.setText(titre_);

		if (mode == 1) // si mode déclaratif simple
		{
			cancelButton.setVisibility(View.GONE);
		}
		else if (this.okText == null) // si on veut comme boutons "oui" et
		// "non"
		{
			okButton.setText("Oui");
			cancelButton.setText("Non");
		}

		messageText.setText(message);
		hintText.setText(hint);
		// An empty or null hint removes the hint view, so the two-argument constructor shows no
		// hint.
		if (hint == null || hint.compareTo("") == 0)
			hintText.setVisibility(View.GONE);

	}
}
