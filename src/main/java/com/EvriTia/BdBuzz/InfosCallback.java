/*
 * When the callback completes, it passes the Infos instance given at construction to the static
 * Infos.showStorageRestartDialog.
 */
package com.EvriTia.BdBuzz;

class InfosCallback implements Callback {

    
    
    // ---------------- Création de l'instance --------------

    
    
        final Infos owner;

        InfosCallback(Infos infos) {
            owner = infos;
        }

        
    
    // ---------------- Les overrides --------------

    
    
        @Override
        public void onComplete() {
            Infos.showStorageRestartDialog(owner);
        }
    
    
}
