/*
 * Routes synchronisation events posted to this Handler onto a SynchroDialog and the owning
 * SyncManager, choosing the case by msg.what. A value of -2 shows the cancel text and disables the
 * button, and 0 shows the String in msg.obj. Values 1 and 2 dismiss the dialog and end through
 * SyncManager.showMessageAndEnd with either a network text or the sent error. A value of 3 reloads
 * album counts, refreshes the owner's callback and dismisses the dialog, and other values are
 * ignored.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;

class SyncMessageHandler extends Handler {

    final SyncManager owner;
    private SynchroDialog progressListener;

    public SyncMessageHandler(SyncManager owner, SynchroDialog p) {
        this.owner = owner;
        this.progressListener = p;
    }

    @Override
    public void handleMessage(Message msg) {

        // Switch sur le event de syncro
        switch (msg.what) {
            // Annulation
            case -2:
                progressListener.setMessage("Annulation de la syncro...");
                progressListener.setButtonEnabled(false);
                break;

                // Message en cours
            case 0:
                String s = (String) msg.obj;
                progressListener.setMessage(s);
                break;

                // Erreur reseau
            case 1:
                progressListener.dismissDialog();
                SyncManager.showMessageAndEnd(owner, "Erreur reseau !", "Verifiez votre connection internet", "Erreur !");
                break;

            // Erreur avec message
            case 2:

                // Retirer la progress dialog
                String msg2 = (String)msg.obj;
                // If the sender put no text in obj, a fixed fallback message is used instead.
                if (msg2 == null) msg2 = "Erreur inconnue";
                progressListener.dismissDialog();
                SyncManager.showMessageAndEnd(owner, msg2, null, "Erreur !");

                break;

                // Message de fin
            case 3:

                // This cast requires owner.callback to be a Collection, and any other type throws
                // ClassCastException.
                Collection cCol = (Collection) owner.callback;
                AlbumCollection.loadCounts();
                cCol.refreshContent();

                // Retirer la progress dialog
                progressListener.dismissDialog();

                break;

            default:
                break;
                
                
        }
    }
}
