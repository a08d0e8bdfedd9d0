package com.EvriTia.BdBuzz;

import app.ui.dialog.ConfirmListener;

/**
 * On confirmation, toggles between SD and internal storage, saves the setting and ends the
 * process.
 */
class ExitConfirmListener3 implements ConfirmListener {

    
    
    // ---------------- Création de l'instance --------------

    
    
        final Infos owner;

        ExitConfirmListener3(Infos infos) {
            owner = infos;
        }

        
    
    // ---------------- Les overrides --------------

    
    
        @Override
        public void onResult(boolean result) {

            // Si click positif
            if (result == true) {

                // Basculer le mode de stockage
                AppSettings.sdStock = !AppSettings.sdStock;

                // Enregistrer alors le nouveau stock modif
                AppSettings.saveSettings("stock modif");

                // Puis sortir et quitter
                owner.finish();
                // The setting is saved before exit, so the toggled storage mode takes effect on
                // the next start.
                System.exit(0);

            }
        }
    
    
}
