/*
 * Confirmation callback for the login screen that takes no action on either answer.
 */
package com.EvriTia.BdBuzz.auth;

class ResultListener2 implements app.ui.dialog.ConfirmListener {
    final LoginActivity owner;

    ResultListener2(LoginActivity loginActivity) {
        this.owner = loginActivity;
    }

    @Override
    public void onResult(boolean validated) {
        // The answer needs no further handling.
    }
}
