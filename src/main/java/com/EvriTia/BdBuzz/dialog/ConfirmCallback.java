package com.EvriTia.BdBuzz.dialog;

public interface ConfirmCallback {
    /**
     * Called with the dialog result
     * @param isOk true if it's ok, else false
     */
    void onResult(boolean isOk);
}
