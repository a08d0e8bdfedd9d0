/*
 * Confirmation handler that clears cached data for the storage chosen in a CacheSettingsDialog.
 */
package com.EvriTia.BdBuzz;

import app.ui.dialog.ConfirmListener;

class StorageChoiceListener implements ConfirmListener
{

    final CacheSettingsDialog owner;
    final String storageType;

    StorageChoiceListener(CacheSettingsDialog owner, String storageType)
    {
        this.owner = owner;
        this.storageType = storageType;
    }

    @Override
    public void onResult(boolean result)
    {
        if(result)
        {
            // Only the exact label "Carte SD" clears SD card data; any other storage type clears
            // phone data, and a refusal clears nothing.
            if(storageType.equals("Carte SD"))
            {
                CacheSettingsDialog.clearSdCardData(owner);
            }
            else
            {
                CacheSettingsDialog.clearPhoneData(owner);
            }
        }
    }

}
