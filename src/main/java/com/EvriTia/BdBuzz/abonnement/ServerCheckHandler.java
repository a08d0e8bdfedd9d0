/*
 * Handles the single reply to a server check. It first unregisters itself from both events 1000
 * and 2000, so whichever arrives first is the only one it reacts to. It then closes and clears the
 * owner's loading dialog. Event 1000 is forwarded as event 3000, and event 2000 shows a connection
 * error dialog.
 */
package com.EvriTia.BdBuzz.abonnement;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.util.AppContextHolder;

class ServerCheckHandler implements OnEventListener
{
    final AboManager owner;

    ServerCheckHandler(AboManager caller)
    {
        this.owner = caller;
    }

    @Override
    public void onEvent(int ev, Object params)
    {
        ListenerRegistry.getInstance().removeListener(this, 1000);
        ListenerRegistry.getInstance().removeListener(this, 2000);
        this.owner.loadingDialog.close();
        this.owner.loadingDialog = null;
        if (ev == 1000)
        {
            ListenerRegistry.getInstance().notify(3000);
        } else if (ev == 2000)
        {
            new ErrorDialog(AppContextHolder.getInstance().getContext(), "Erreur", "Impossible de contacter le serveur").show();
        }
    }
}
