/*
 * Acts on the answer to SerieSheet's erase-files question: on yes, unless festival mode blocks it,
 * removes the series' downloads by series id, refreshes header and grid, and toasts how many files
 * went.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.widget.Toast;

import com.EvriTia.BdBuzz.dialog.ConfirmCallback;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.util.FestivalManager;

class DeleteFilesListener implements ConfirmCallback {
    final SerieSheet sheet;

    DeleteFilesListener(SerieSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onResult(boolean value) {
        if (value) {
            if (FestivalManager.getInstance().isFestivalMode()) {
                FestivalManager.getInstance().showBlockedMessage();
                return;
            }
            int count = DownloadRegistry.getInstance().removeByKey(this.sheet.serie.idSerie);
            if (this.sheet.header != null) {
                this.sheet.header.refreshOnResume();
            }
            if (this.sheet.adapter != null) {
                this.sheet.adapter.notifyDataSetChanged();
            }
            String letter = "";
            // Only counts above one get the plural s, so 0 and 1 both read singular, as in "0
            // fichier supprimé".
            if (count > 1) {
                letter = "s";
            }
            Toast.makeText(this.sheet.context, count + " fichier" + letter + " supprimé" + letter, Toast.LENGTH_SHORT).show();
        }
    }
}
