/*
 * Keeps one shared BillingManager that holds a link to the Google Play in-app billing service and
 * uses it to check whether the account owns the "bd_me" item. The constructor creates a
 * BillingServiceConnection, which sets billingService when the service binds and clears it when
 * the service disconnects. Until serviceConnection has been bound and its onServiceConnected has
 * run, restoreBdMe does nothing and returns false.
 */
package com.EvriTia.BdBuzz.util;

import android.app.Dialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.widget.Toast;

import app.ui.dialog.ErrorDialog;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/*
 * Permet d'effectuer des action qui requierent l'acces a google play billing
 */
public class BillingManager {

    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static BillingManager instance;

    // Singleton
    public static BillingManager getInstance() {
        if(instance == null) {
            instance = new BillingManager();
        }

        return instance;
    }

    // Variables de la connection avec le service de billing
    IInAppBillingService billingService;
    /**
     * Public so callers can pass it when binding. The billingService field above is
     * package-private because BillingServiceConnection writes to it.
     */
    public ServiceConnection serviceConnection;

    public BillingManager() {
        this.serviceConnection = new BillingServiceConnection(this);
    }

    /**
     * Restaure l'achat bdMe s'il fait partie des achats du compte Google Play
     * @param context
     * @return true si l'achat bd_me a ete trouve
     */
    public boolean restoreBdMe(Context context) {
        MettanLogger.logErrorWithTag("billingV3", "restoreBdMe");
        // The service is not bound yet, or it has disconnected.
        if(billingService == null)
            return false;

        boolean restored = false;
        try {
            MettanLogger.logInfoWithTag("billingV3", "mService n'est pas null");
            // Asks version 3 of the billing API for the "inapp" purchases owned by this app's
            // package, with no continuation token.
            Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(),
                    "inapp", null);
            int code = ownedItems.getInt("RESPONSE_CODE");
            // Only a response code of 0 counts as success. Any other code is logged, and the
            // method returns false.
            if (code == 0) {
                MettanLogger.logInfoWithTag("billingV3", "les items sont recupere");
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                MettanLogger.logInfoWithTag("billingV3", "il y en a " + ownedSkus.size());
                for (int i = 0; i < ownedSkus.size(); ++i) {
                    MettanLogger.logWarning("ownedSkus : " + ownedSkus.get(i));
                    // Looks for an exact match on "bd_me" and stops at the first one.
                    if (ownedSkus.get(i).compareTo("bd_me") == 0) {
                        restored = true;
                        break;
                    }
                }
                MettanLogger.logInfo("boucle fini");
                // Because of the short-circuit, subscribe() runs only when the item was found. If
                // subscribe() fails, nothing is shown, but the method still returns true.
                if (restored && BdBuzzDatabase.subscribe()) {
                    MettanLogger.logError("bdme trouve, j'inscri");
                    // pendingSync takes the result of isValidated() right after a successful
                    // subscribe.
                    AppSettings.pendingSync = BdBuzzDatabase.isValidated();
                    MettanLogger.logError("Suscribe ok go getkey : " + AppSettings.pendingSync);
                    Dialog msgDialog = new ErrorDialog(context,
                            "Merci ! Vous pouvez à présent accéder à tout le contenu bdMe");
                    msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    msgDialog.show();
                } else {
                    MettanLogger.logError("bdme pas trouve");
                }
            }
            else {
                MettanLogger.logError("PlayBillingV3.restoreBdMe : bad response code");
            }
        } catch (RemoteException e) {
            MettanLogger.logError("removeException");
            e.printStackTrace();
            // The method does not rethrow the exception. It shows a short toast and goes on to
            // return restored.
            Toast toast = Toast.makeText(context, "Remote error", Toast.LENGTH_SHORT);
            toast.show();
        }
        MettanLogger.logErrorWithTag("billingV3", "BeMeRestored : " + restored);
        return restored;
    }

}
