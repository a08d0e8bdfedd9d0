package com.EvriTia.BdBuzz.util;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.HttpsRequest;
import com.EvriTia.BdBuzz.cart.Cart;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.web.rights.RightsXmlHandler;

import java.util.ArrayList;

/*
 * RightsPoller se charge de verifier toutes les 1s si les nouveaux droits ont
 * ete appliques, en appelant l'api de droits.
 * Si apres maxAttempts essais on n'y arrive pas on envoie l'echec
 */
class RightsPoller extends LoadingThread {
	private Handler handler;
	private int maxAttempts;
	private int attempt;
    final RightsUpdater owner;

	public RightsPoller(RightsUpdater updater, Handler handler, int maxAttempts) {
		super();
        this.owner = updater;
		this.handler = handler;
		this.maxAttempts = maxAttempts;
	}

	/*
	 * Envoie un message au moteur update, prend un id et un objet
	 */
	private void sendResult(int id, Object obj) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		// Si on est annule on envoie pas le message
		if (!this.cancelled) {
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void doWork() {
		attempt = 0;
		while (attempt < maxAttempts && !cancelled) {
			// On attend une seconde entre chaque tentative
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpsRequest hr = new HttpsRequest();
			String data = "";
			data += "password=" + AppSettings.getEncodedPassword();
			data += "&username=" + AppSettings.getEncodedLogin();
			String url = ApiUrls.getApiUrlBySecurity("/getRights.php", true);

			try {
				String xmlRights = hr.post(url, data);

				// Si la requete a fonctionne
				if (xmlRights != null) {
					RightsXmlHandler rxh = new RightsXmlHandler();
					Xml.parse(xmlRights, rxh);
					// On va chercher les droits dans le xml
					ArrayList<Integer> albums = rxh.getAlbums();
					// Si les droits ont ete maj parce qu'on a le nouveau droit
					// on update
					if (RightsUpdater.hasAnyRight(this.owner, albums, Cart.getAllItems()) && !cancelled) {
						MettanLogger.logError("les droits sont la, on maj");
						sendResult(1, RightsUpdater.buildAlbumUpdates(this.owner, albums));
						cancelled = true;
					} else {
						MettanLogger.logError("pas encore maj");
						// Sinon on retourne une erreur et on recommence
						sendResult(-1, attempt + 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			attempt++;
		}

		if (!cancelled) {
			sendResult(0, null);
		}

	}

	@Override
	protected void cancelWork(boolean interrupted) {
		super.cancelWork(interrupted);
	}
}
