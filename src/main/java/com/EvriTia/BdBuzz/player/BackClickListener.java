/*
 * Forwards a click on the view it is attached to into the player's back-press handling.
 */
package com.EvriTia.BdBuzz.player;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final Player player;

    BackClickListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        this.player.onBackPressed();
    }
}
