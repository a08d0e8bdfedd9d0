/*
 * Prompts for one line of text. On confirm, it passes the text to the callback's createFolder and
 * closes; on cancel, it only closes. The callback must be a FileBrowserDialog, because onClick
 * casts it to that type. The prompt, initial text and button labels are read once in onCreate, so
 * setMessage must be called before the dialog is first shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.EvriTia.BdBuzz.FileBrowserDialog;
import com.EvriTia.BdBuzz.R;

public class InputDialog extends Dialog implements OnClickListener
{

	private String		message;
	private String		initialText;
	private String		confirmText;
	private String		cancelText;
	private EditText	input;
	private InputCallback		mettan;

	public InputDialog(Context context, InputCallback input)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mettan = input;
		initialText = "";
		confirmText = "Confirmer";
		cancelText = "Annuler";
		message = "Appelez la methode setText pour ecrire ici";
	}

	public void setMessage(String msg)
	{
		message = msg;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.MettanInputDialogOK)
		{
			((FileBrowserDialog) mettan).createFolder(input.getText().toString());
			dismiss();
		}
		else if (view.getId() == R.id.MettanInputDialogCancel)
		{
			dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come after the constructor has set the labels and initial text, because those
		// fields are only read here.
		setContentView(R.layout.mettan_input_dialog);
		((TextView) findViewById(R.id.MettanInputDialogText)).setText(message);
		Button b = (Button) findViewById(R.id.MettanInputDialogOK);
		b.setText(confirmText);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.MettanInputDialogCancel);
		b.setText(cancelText);
		b.setOnClickListener(this);
		input = (EditText) findViewById(R.id.MettanInputDialogInput);
		input.setText(initialText);
	}

}
