/*
 * Click listener opening an AboParamDialog from the stored context, using the one-argument
 * constructor on extra-large screens and the two-argument one otherwise.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;
import android.view.View;

import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.dialog.AboParamDialog;

/**
 * Listener opening the subscription parameters dialog unless one is already active
 */
class InfoDialogClickListener implements View.OnClickListener {
    final Context context;

    InfoDialogClickListener(AboActivity activity, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The static active flag stops a second dialog opening while one is active.
        if (!AboParamDialog.active) {
            if(Main.isXLargeScreen())
                (new AboParamDialog(context)).show();
            else
                (new AboParamDialog(context, true)).show();
        }
    }
}
