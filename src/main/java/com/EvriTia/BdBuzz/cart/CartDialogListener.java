/*
 * On a positive confirmation, empties the whole cart and asks the owning dialog to update its
 * summary; a negative answer changes nothing.
 */
package com.EvriTia.BdBuzz.cart;

import app.ui.dialog.ConfirmListener;

class CartDialogListener implements ConfirmListener
{
    final CartDialog owner;

    CartDialogListener(CartDialog caller)
    {
        this.owner = caller;
    }

    @Override
    public void onResult(boolean result)
    {
        if (result)
        {
            Cart.clearAll();
            this.owner.updateSummary();
        }
    }
}
