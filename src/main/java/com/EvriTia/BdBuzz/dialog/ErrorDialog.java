/*
 * Modal message dialog with a message, an optional hint and title, and one or two buttons, built
 * from fields that the constructors and setters fill before the dialog is shown. onCreate inflates
 * the layout, applies the styler's font and text sizes, and sets button visibility and labels from
 * buttonMode and the custom texts. A button press reports true or false to the optional
 * ConfirmCallback and then closes the dialog. The back key is ignored, so a button is the only way
 * out.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

//Popup d'erreur
public class ErrorDialog extends Dialog implements
        android.view.View.OnClickListener {

    private int layoutId = -1;
    private String positiveText = null;
    private String negativeText = null;

    //Titre
    private TextView titleView = null;
    private String title = null;

    // Le callback
    private ConfirmCallback callback = null;

    // Le redimensionnemnt
    private int buttonBackground = -1;
    private LinearLayout.LayoutParams buttonLayoutParams = null;

    /**
     * Read only in onCreate, so this must be called before the dialog is first shown; both
     * settings apply to the positive button only.
     */
    public void setButtonLayout(int backgroundId, LinearLayout.LayoutParams layout) {
        buttonBackground = backgroundId;
        buttonLayoutParams = layout;
    }

    //Titre a modifie
    public void setTitleText(String title) {
        // Before onCreate the title is stored and applied there; after onCreate the view is
        // updated directly.
        if(titleView != null) {
            titleView.setText(title);
        } else {
            this.title = title;
        }
    }

    //Boutons
    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;
    private TextView hintView;

    //Textes
    private String message;
    private String hint ;

    //Modes :
    // 1 - Un bouton ok
    // 2 - 2 boutons Ok/Annuler
    private int buttonMode;

    //Cree un dialog, mode error avec un bouton ok
    public ErrorDialog(Context context, String msg) {
        super(context);
        this.message = msg;
        // An empty hint makes onCreate hide the hint view.
        this.hint = "";
        this.buttonMode = 1;
    }

    //Cree un dialog d'erreur, mode un bouton
    public ErrorDialog(Context context, String msg, String hint) {
        super(context);
        this.message = msg;
        this.hint = hint;
        this.buttonMode = 1;
    }

    //Cree un dialog d'erreur, mode 2 boutons
    public ErrorDialog(Context context, String msg,String hint, ConfirmCallback c) {
        super(context);
        this.message = msg;
        this.hint = hint;
        this.buttonMode = 2;
        this.callback = c;
    }

    public ErrorDialog(Context context, String msg,
                       String hint, String positive, String negative,
                       ConfirmCallback c) {
        super(context);
        this.message = msg;
        this.hint = hint;
        this.buttonMode = 2;
        this.callback = c;
        positiveText = positive;
        negativeText = negative;
    }

    /**
     * oneButton only picks the mode; the callback still receives true from the single Ok button.
     */
    public ErrorDialog(Context context, String msg,
                       String hint, ConfirmCallback c, boolean oneButton) {
        super(context);
        this.message = msg;
        this.hint = hint;
        if(oneButton) {
            this.buttonMode = 1;
        } else {
            this.buttonMode = 2;
        }
        this.callback = c;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        //On ne peut pas fermer
    }

    //Gere l'apui sur un bouton
    @Override
    public void onClick(View v) {

        // Without a callback, either button just closes the dialog; with one, the result is
        // reported before the dialog closes.
        if(callback != null) {
            if(v.getId() == R.id.ErrorDialogBut) {
                callback.onResult(true);
            } else if(v.getId() == R.id.ErrorDialogButAnnul) {
                callback.onResult(false);
            }
        }
        super.dismiss();
    }

    //Cree la dialog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionButtonStyler styler = ActionButtonStyler.getInstance( );

        //Si l'ID a ete definit ailleur... :
        if(layoutId > -1) {
            setContentView(layoutId);
        } else {
            //Sinon on fait juste l'affichage de base :
            setContentView(R.layout.error_dialog);
            messageView = (TextView)findViewById(R.id.ErrorDialogText);
            hintView = (TextView)findViewById(R.id.ErrorDialogHint);
            messageView.setTypeface(styler.defaultFont);
            hintView.setTypeface(styler.defaultFont);
            messageView.setTextSize(19);
            hintView.setTextSize(17);
            messageView.setText(message);
            hintView.setText(hint);
            // A null or empty hint removes the hint view from the layout instead of leaving a
            // blank line.
            if (hint == null || hint.compareTo("") == 0) {
                hintView.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up outside the layout branch, so any layout used must contain
        // both button ids.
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

        styler.styleButton(positiveButton);
        styler.styleButton(negativeButton);

        // Actualisatoin du titre:
        titleView = (TextView) findViewById(R.id.errorDialogTitle);
        // If the layout has no title view, a stored title is not shown.
        if(title != null && titleView != null) {
            titleView.setTextSize(24);
            titleView.setTypeface(styler.defaultFont);
            titleView.setText(title);
        }

        // Mode 1 hides the cancel button; mode 2 falls back to the Oui/Non labels only when no
        // custom positive text was given.
        if(this.buttonMode == 1) {
            //Mode a un bouton :
            negativeButton.setVisibility(View.GONE);
        } else if(positiveText == null) {
            positiveButton.setText("Oui");
            negativeButton.setText("Non");
        }

        // On applique le fond et la disposition du bouton
        if(buttonBackground != -1) {
            positiveButton.setBackgroundResource(buttonBackground);
        }

        if(buttonLayoutParams != null) {
            positiveButton.setLayoutParams(buttonLayoutParams);
        }
    }
}
