/*
 * Handles results posted back to the Infos screen. The progress dialog is always dismissed first,
 * then message.what decides the reaction. Codes 1 and 4 refresh the account label and go back, and
 * go back a second time when the last pageHistory entry is not 0. Code 4 also applies a list of
 * album rows to AlbumCollection. Codes 2, 3 and 5 show an error text, and any other code only
 * dismisses the dialog.
 */
package com.EvriTia.BdBuzz;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.ui.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

class InfosMessageHandler extends Handler
{
	final Infos infos;
	final ProgressDialog progressDialog;

	InfosMessageHandler(Infos infos, ProgressDialog progress)
	{
		super();
		this.infos = infos;
		this.progressDialog = progress;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message message)
	{
		progressDialog.forceDismiss();
		
		switch(message.what)
		{
		case 1:
			infos.updateAccountLabel();
			infos.onBackPressed();
			
			// Reads the history after the first back step, so at least one entry must remain.
			if ((Integer)infos.pageHistory.get(infos.pageHistory.size()-1) != 0)
				infos.onBackPressed();
			
			break;
		case 2:
			infos.connectErrorText.setVisibility(View.VISIBLE);
			infos.connectErrorText.setText("Echec !");
			break;
		case 3:
			infos.registerErrorText.setVisibility(View.VISIBLE);
			infos.registerErrorText.setText((String)message.obj);
			break;
		case 4:
			ArrayList result = (ArrayList)message.obj;
			
			if (result != null)
			{
				for (int i = 0; i < result.size(); i++)
				{
					HashMap map = (HashMap)result.get(i);
					
					// A map that has both 'MettanDelete' and 'data' removes the album held in
					// 'data'. Any other map is added with source 0, which also adjusts the counts.
					if (map.containsKey("MettanDelete") && map.containsKey("data"))
					{
						AlbumCollection.deleteAlbum((HashMap)map.get("data"));
					}
					else
					{
						AlbumCollection.addAlbumFromMap(map, 0);
					}
				}
			}
			
			infos.updateAccountLabel();
			infos.onBackPressed();
			
			if ((Integer)infos.pageHistory.get(infos.pageHistory.size()-1) != 0)
				infos.onBackPressed();
			
			break;
		case 5:
			infos.connectErrorText.setVisibility(View.VISIBLE);
			infos.connectErrorText.setText((CharSequence)message.obj);
			break;
		}
	}
}
