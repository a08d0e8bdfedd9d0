/*
 * Password prompt with a text field and send/close buttons, using the input_dialog layout.
 * Pressing send with a non-empty entry passes the text to the PasswordVerifier and closes; an
 * empty entry shows a toast and keeps the dialog open. Close, or any button when no verifier is
 * set, just closes it, and the back key is ignored.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.web.PasswordVerifier;

/*
 * Popup de mot de passe :
 */
public class PasswordDialog extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * ID du layout utilise
     */
    private int layoutId = -1;
    private String positiveText = null;
    private String negativeText = null;
    /**
     * Needed for the toast shown when the field is empty.
     */
    private Context context = null;

    // Le callback
    private PasswordVerifier callback = null;

    // Les boutons
    private Button positiveButton;
    private Button negativeButton;
    private EditText inputField;
    private TextView messageView;
    private TextView titleView = null;
    private String title = null;

    private int buttonBackground = -1;
    private LinearLayout.LayoutParams buttonLayoutParams = null;

    @Override
    public void onBackPressed() {
        //On ne peut pas fermer
    }

    /* Actualisation sur le click d'un bouton
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View v) {
        // Without a verifier every button closes the dialog, including send.
        if(callback != null) {
            if(v.getId() == R.id.ErrorDialogBut) {
                String passText = inputField.getEditableText().toString();
                // An empty field keeps the dialog open with a reminder toast. authenticate is
                // called before dismiss, so the verifier runs while the dialog is still showing.
                if(passText != null && passText.length() > 0) {
                    callback.authenticate(passText);
                    dismiss();
                }
                else{
                    Toast.makeText(context, "Veuillez entrer votre mot de passe", Toast.LENGTH_SHORT).show();
                }
            } else if(v.getId() == R.id.ErrorDialogButAnnul) {
                dismiss();
            }
        }
        else{
            dismiss();
        }
    }

    public PasswordDialog(Context context, PasswordVerifier callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(layoutId > -1) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.input_dialog);
            messageView = (TextView)findViewById(R.id.ErrorDialogText);
        }

        // The ids are the ones ErrorDialog uses, and onClick tells the buttons apart by them.
        positiveButton = (Button)findViewById(R.id.ErrorDialogBut);
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }

        positiveButton.setOnClickListener(this);

        negativeButton = (Button)findViewById(R.id.ErrorDialogButAnnul);
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }

        negativeButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.errorDialogTitle);
        if(title != null && titleView != null) {
            titleView.setText(title);
        }

        // Without a custom positive text, both buttons get the default Envoyer/Fermer labels,
        // replacing any negative text.
        if(this.positiveText == null) {
            positiveButton.setText("Envoyer");
            negativeButton.setText("Fermer");
        }

        if(buttonBackground != -1) {
            positiveButton.setBackgroundResource(buttonBackground);
        }

        if(buttonLayoutParams != null) {
            positiveButton.setLayoutParams(buttonLayoutParams);
        }

        // Looked up last, but onClick can only run after onCreate, so the field is set by then.
        inputField = (EditText) findViewById(R.id.ErrorDialogInput);
    }
}
