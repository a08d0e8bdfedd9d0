package com.EvriTia.BdBuzz.util;

import android.os.Handler;
import android.os.Message;

import com.EvriTia.BdBuzz.AlbumCollection;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Traite les donnees envoyees par le rightspoller et defini le comportement a avoir
 */
class UpdateHandler extends Handler {
	final RightsUpdater owner;

	UpdateHandler(RightsUpdater updater) {
		super();
		this.owner = updater;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// En cas d'echec
			if (this.owner.callback != null) {
				this.owner.callback.onRefreshFailed();
			}

			this.owner.poller.abort();

			break;
		case 1:
			// On maj
			ArrayList addStack = (ArrayList) msg.obj;
			if (addStack != null) {
				for (int i = 0; i < addStack.size(); ++i) {
					HashMap<String, Object> album = (HashMap<String, Object>) addStack.get(i);

					// Delete qu'on a inseree comme ca
					if (album.containsKey("MettanDelete") && album.containsKey("data")){
						AlbumCollection.deleteAlbum((HashMap<String, Object>) album.get("data"));
					}
					// Sinon un insert dans la collection quelconque
					else {
						AlbumCollection.addAlbumFromMap(album, 0);
					}
				}
			}

			// Dans tout les cas on refresh
			if (this.owner.callback != null) {
				this.owner.callback.onRefreshSuccess();
			}

			break;
		case -1:
			// Erreur d'update
			Object countTest = msg.obj;
			int count = -1;
			if (countTest != null) {
				count = (Integer) countTest;
			}

			if (this.owner.callback != null) {
				this.owner.callback.setTryCount(count);
			}

			break;
		}
	}
}
