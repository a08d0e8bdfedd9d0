package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.util.AppContextHolder;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Handles the reply to an abo data request. It unregisters activity.reloadCallback from both 4000
 * and 5000 first, whichever of the two events arrived.
 */
class AboDataCallback implements OnEventListener {
    final AboActivity activity;

    AboDataCallback(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void onEvent(int eventType, Object data) {
        ListenerRegistry.getInstance().removeListener(activity.reloadCallback,4000);
        ListenerRegistry.getInstance().removeListener(activity.reloadCallback,5000);

        if(eventType == 4000)
        {
            String json = (String)data;

            // A reply starting with "e/" carries an error text, so no JS runs. substring drops
            // the leading "e/", turning "e/Timeout" into "Timeout".
            if(json.startsWith("e/")) {
                new ErrorDialog(AppContextHolder.getInstance().getContext(), json.substring(2)).show();
                activity.loadingView.setVisibility(View.GONE);
            }
            else {
                // The reply goes through StringEscapeUtils.escapeEcmaScript before being placed inside a double-quoted JS
                // string literal.
                String jsString = "javascript:loaddata(\"" + StringEscapeUtils.escapeEcmaScript(json) + "\");";
                activity.runJs(activity, jsString);
            }
        }
        else if(eventType == 5000)
            activity.onError(eventType);
    }
}
