/*
 * Progress message dialog that ignores dismiss and the back key, so only forceDismiss closes it.
 * show builds and displays one in a single call. The caller keeps the returned dialog to close it
 * later.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;

public class ProgressDialog extends AlertDialog
{
	private String		message		= null;
	private TextView	messageView	= null;

	public ProgressDialog(Context context, String message)
	{
		super(context);
		this.message = message;
	}

	/**
	 * Really dismisses the dialog, since {@link #dismiss()} does nothing.
	 */
	public void forceDismiss()
	{
		super.dismiss();
	}

	public static ProgressDialog show(Context context, String message)
	{
		final ProgressDialog dialog = new ProgressDialog(context, message);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// This must come before super.onCreate, which for an AlertDialog installs its content.
		// Requesting a window feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_progress_dialog);
		messageView = (TextView) findViewById(R.id.mtProgressDialog_msg);
		messageView.setText(message);
	}

	@Override
	public void dismiss()
	{
		// Nope, voir forceDismiss()
	}

	@Override
	public void onBackPressed()
	{
		// Nope
	}
}
