/*
 * Receives the reply to a subscription request. When the JSON reply carries result "OK", it parses
 * the data array into key/value records, replaces table li with them, then recycles or deletes the
 * covers for the given serie according to the refresh flag. It then broadcasts the built series
 * JSON as event 7000 and signals event 6000. Any other result shows the server's msg in an error
 * dialog, and a JSON failure shows "Bad response". The waiting dialog is closed after each of
 * these outcomes and on a network error.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.model.KeyValue;
import com.EvriTia.BdBuzz.model.Serie;

class SubscriptionResponseHandler implements ConnectionListener
{
    final AboManager owner;
    final WaitingDialog callback;
    final Context context;
    final boolean refresh;
    final Serie serie;


    SubscriptionResponseHandler(AboManager caller, WaitingDialog callback, Context context, boolean refresh, Serie serie)
    {
        this.owner = caller;
        this.callback = callback;
        this.context = context;
        this.refresh = refresh;
        this.serie = serie;
    }

    private void showError(String error)
    {
        new ErrorDialog(this.context, "Erreur r\u00e9seau", error).show();
    }

    @Override
    public void onResponse(String data, int requestId)
    {
        try
        {
            JSONObject json = new JSONObject(data);
            // compareTo returning 0 means an exact, case-sensitive match with "OK"; "ok" or a
            // missing field takes another path.
            if (json.getString("result").compareTo("OK") == 0)
            {
                ArrayList<KeyValue> asbRecords = this.owner.parseSeriesList(json.getJSONArray("data"));
                SubscriptionDatabase asbManager = this.owner.store;
                // Locking the store takes the same monitor its synchronized methods use, so the
                // replace runs without other store calls interleaving.
                synchronized (asbManager)
                {
                    this.owner.store.replaceSeriesRecords(asbRecords);
                }
                // The refresh flag decides whether covers are recycled or dropped from the disk cache.
                if (this.refresh)
                {
                    this.owner.recycleCovers(this.serie);
                } else
                {
                    this.owner.deleteCachedCovers(this.context, this.serie);
                }
                JSONObject seriesJson = this.owner.buildSeriesJson(asbRecords, this.context);
                String dataString = "";
                // When buildSeriesJson returns null, listeners of event 7000 receive an empty
                // string instead of null.
                if(seriesJson != null) dataString = seriesJson.toString();
                ListenerRegistry.getInstance().notifyWith(7000, dataString);
                ListenerRegistry.getInstance().notify(6000);
            } else
            {
                showError(json.getString("msg"));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            showError("Bad response");
        }
        this.callback.close();
    }

    @Override
    public void onError(int errorNum)
    {
        this.callback.close();
        // A network failure shows the error dialog with an empty message; the errorNum value is
        // not used.
        showError("");
    }
}
