/*
 * Shows a title-less menu dialog with up to five option buttons and reports the tapped option's
 * text to an ItemSelectListener. The constructor only stores the labels in five slots, because the
 * buttons do not exist until onCreate inflates the layout. onCreate then binds the buttons, hides
 * each slot whose label is null and sets the button texts. onClick forwards the chosen text and
 * dismisses the dialog on every click, including the cancel button.
 */
package com.EvriTia.BdBuzz;

import android.view.Window;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class AlbumMenuDialog extends Dialog implements View.OnClickListener {
    private Button firstButton;
    private Button fifthButton;
    private Button fourthButton;
    /**
     * A label stays null when the list has no entry at its index; null is the signal onCreate uses
     * to hide that button.
     */
    private String firstLabel = null;
    private String fifthLabel = null;
    private String fourthLabel = null;
    private Button secondButton;
    private String secondLabel = null;
    private Button thirdButton;
    private String thirdLabel = null;
    private ItemSelectListener listener;

    /**
     * The list is raw, and each element is cast to String, so a non-String element throws
     * ClassCastException. The entries "Collection" and "WishList" are replaced by longer display
     * texts, and the listener later receives these display texts, not the raw entries.
     */
    public AlbumMenuDialog(Context context, ArrayList tab, ItemSelectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;

        // Only indices 0 to 4 fill a slot; later entries fall into default and are dropped. For
        // example, a three-entry list fills slots one to three and leaves slots four and five
        // null, so two buttons are hidden.
        for (int i = 0; i != tab.size(); i++) {
            String label = (String) tab.get(i);
            if (label.equals("Collection")) {
                label = "Ajouter a la Collection";
            } else if (label.equals("WishList")) {
                label = "Ajouter a la WishList";
            }
            switch (i) {
                case 0:
                    this.firstLabel = label;
                    break;
                case 1:
                    this.secondLabel = label;
                    break;
                case 2:
                    this.thirdLabel = label;
                    break;
                case 3:
                    this.fourthLabel = label;
                    break;
                case 4:
                    this.fifthLabel = label;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener receives the button's current text, which onCreate took from the stored
        // label. A remapped entry therefore arrives in its display form.
        if (v.getId() == R.id.button1) {
            this.listener.onItemSelected(this.firstButton.getText().toString());
        } else if (v.getId() == R.id.button2) {
            this.listener.onItemSelected(this.secondButton.getText().toString());
        } else if (v.getId() == R.id.button3) {
            this.listener.onItemSelected(this.thirdButton.getText().toString());
        } else if (v.getId() == R.id.button4) {
            this.listener.onItemSelected(this.fourthButton.getText().toString());
        } else if (v.getId() == R.id.button5) {
            this.listener.onItemSelected(this.fifthButton.getText().toString());
        }
        // The cancel button matches none of the branches above, so for it this dismiss is the only
        // effect.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById only finds the buttons after setContentView, which is why binding happens
        // here and not in the constructor.
        setContentView(R.layout.aff_album_menu_dialog);
        this.firstButton = (Button) findViewById(R.id.button1);
        this.secondButton = (Button) findViewById(R.id.button2);
        this.thirdButton = (Button) findViewById(R.id.button3);
        this.fourthButton = (Button) findViewById(R.id.button4);
        this.fifthButton = (Button) findViewById(R.id.button5);
        this.firstButton.setOnClickListener(this);
        this.secondButton.setOnClickListener(this);
        this.thirdButton.setOnClickListener(this);
        this.fourthButton.setOnClickListener(this);
        this.fifthButton.setOnClickListener(this);
        ((Button) findViewById(R.id.buttonAnnul)).setOnClickListener(this);
        if (this.firstLabel == null) {
            // An unused slot takes no space.
            this.firstButton.setVisibility(View.GONE);
        }
        if (this.secondLabel == null) {
            this.secondButton.setVisibility(View.GONE);
        }
        if (this.thirdLabel == null) {
            this.thirdButton.setVisibility(View.GONE);
        }
        if (this.fourthLabel == null) {
            this.fourthButton.setVisibility(View.GONE);
        }
        if (this.fifthLabel == null) {
            this.fifthButton.setVisibility(View.GONE);
        }
        // Text is set on every slot, hidden ones included; those get their null label.
        this.firstButton.setText(this.firstLabel);
        this.secondButton.setText(this.secondLabel);
        this.thirdButton.setText(this.thirdLabel);
        this.fourthButton.setText(this.fourthLabel);
        this.fifthButton.setText(this.fifthLabel);
    }
}
