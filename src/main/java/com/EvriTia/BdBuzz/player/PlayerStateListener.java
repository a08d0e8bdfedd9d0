/*
 * Jumps the player to its bookmarked page when the user confirms the dialog; a negative answer
 * does nothing.
 */
package com.EvriTia.BdBuzz.player;

import app.ui.dialog.ConfirmListener;

class PlayerStateListener implements ConfirmListener {
    final Player player;

    PlayerStateListener(Player player) {
        this.player = player;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            Player.selectPage(this.player, this.player.bookmarkPage);
        }
    }
}
