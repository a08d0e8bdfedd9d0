package com.EvriTia.BdBuzz.cart;

/**
 * Vue qui suit le rafraichissement des droits apres un paiement (util.RightsUpdater).
 */
public interface RefreshView {

    /** Les droits n'ont pas ete trouves apres tous les essais. */
    void onRefreshFailed();

    /** Les droits sont arrives et la collection est a jour. */
    void onRefreshSuccess();

    /** Numero de l'essai en cours, -1 si inconnu. */
    void setTryCount(int count);
}
