package com.EvriTia.BdBuzz.cart;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;

/**
 * Reponse a la question "Voulez vous supprimer ... du panier ?" : sur Oui la ligne est retiree
 * puis le resume du panier est remis a jour.
 */
class RemoveFromCartListener implements ConfirmCallback {

    final CartAdapter adapter;
    final Integer index;

    RemoveFromCartListener(CartAdapter adapter, Integer index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onResult(boolean isOk) {
        if (isOk) {
            this.adapter.performCartAction(this.index.intValue());
            if (this.adapter.listener != null) {
                this.adapter.listener.updateSummary();
            }
        }
    }
}
