/*
 * Runnable that, when run, logs the event, hides the activity's loading view and shows its
 * WebView; because it changes views, it must run on the UI thread.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.view.View;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

class BuzzReadyTask implements Runnable {
    final AboActivity activity;

    BuzzReadyTask(AboActivity _activity){
        activity = _activity;
    }

    @Override
    public void run() {
        MettanLogger.logError("buzzReady, on affiche tout");
        activity.loadingView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
    }
}
