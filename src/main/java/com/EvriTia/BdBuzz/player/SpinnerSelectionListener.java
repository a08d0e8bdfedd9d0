/*
 * Applies a page picked in the spinner only when the player has flagged a reload request. The flag
 * is cleared first, so later selections are ignored until it is set again.
 */
package com.EvriTia.BdBuzz.player;

import android.view.View;
import android.widget.AdapterView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final Player player;

    SpinnerSelectionListener(Player player) {
        this.player = player;
    }

    @Override
    public void onItemSelected(AdapterView< ? > parent, View view, int index, long id) {
        MettanLogger.logDebugWithTag("sc", "OnItemSelected");
        if (Player.reloadRequested) {
            Player.reloadRequested = false;
            this.player.pagePlayer.setActualIndex(index);
            this.player.titleView.setText(this.player.pageLabel(index));
            this.player.seekBar.setProgress(index);
            // The bookmark is skipped on the first page in normal reading and on the last page in
            // reverse reading; stats are sent either way.
            if (index != 0 && !this.player.reverseReading || index != this.player.pageCount.intValue() - 1 && this.player.reverseReading) {
                Player.saveBookmark(this.player, index);
            }

            Player.sendStats(this.player, index);
        } else {
            MettanLogger.logErrorWithTag("sc", "on ignore le is selected !!");
        }

    }

    @Override
    public void onNothingSelected(AdapterView< ? > parent) {
    }
}
