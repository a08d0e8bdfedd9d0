/*
 * Reacts to messages for a PubDialog by returning to the main screen through
 * PubDialog.returnToMain. Message 1 acts as a timeout: it leaves only while owner.loaded is false
 * and otherwise keeps waiting. Message 2 leaves unconditionally, and other codes are ignored.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

class TimeoutHandler extends Handler {
    final PubDialog owner;

    TimeoutHandler(PubDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                MettanLogger.logError("Time out DOWN : " + System.currentTimeMillis());
                if (!owner.loaded) {
                    MettanLogger.logError("Affichage non load, on quitte");
                    PubDialog.returnToMain(owner);
                } else {
                    MettanLogger.logError("On attend la fin d'affichage");
                }
                break;
            }
            case 2: {
                MettanLogger.logError("Affichage down, on quitte : " + System.currentTimeMillis());
                PubDialog.returnToMain(owner);
                break;
            }
        }
    }
}
