package com.EvriTia.BdBuzz.cart;

/**
 * Prevenu par CartAdapter quand le contenu du panier a change, pour remettre a jour le resume.
 */
public interface CartListener {

    void updateSummary();
}
