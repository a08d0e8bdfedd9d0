/*
 * Turns message 1 into a tap on the player at its stored topX; other messages are ignored.
 */
package com.EvriTia.BdBuzz.player;

import android.os.Handler;
import android.os.Message;

class PlayerHandler extends Handler {
    final MettanPlayer player;

    PlayerHandler(MettanPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            this.player.handleTap(this.player.topX);
        }

    }
}
