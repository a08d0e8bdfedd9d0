/*
 * Dialog for choosing whether data is stored on the SD card or in phone memory, and for wiping
 * stored data. onCreate wires five buttons and two checkboxes that are kept mutually exclusive.
 * Confirming calls the callback only when the SD choice differs from AppSettings.sdStock. Each
 * delete button first shows a confirmation ErrorDialog whose listener gets this dialog and a
 * label. The static clear helpers take this dialog to reach its context and its recursive delete.
 */
package com.EvriTia.BdBuzz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.File;

import app.ui.dialog.ErrorDialog;

public class CacheSettingsDialog extends Dialog implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener
{	
	private Context context = null;
	private CheckBox telCheck = null;
	private CheckBox sdCheck = null;
	private Callback callback = null;
	
	public CacheSettingsDialog(Context ctx, Callback callback) 
	{
		super(ctx);
		context = ctx;
		this.callback = callback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.gereStockButAnnul:
			dismiss();
			break;
		case R.id.gereStockButConfirm:
			// The callback runs only when the storage choice really changed; confirming the saved
			// choice just closes the dialog, and AppSettings.sdStock is not written here.
			if (sdCheck.isChecked() != AppSettings.sdStock)
			{
				callback.onComplete();
			}
			dismiss();
			break;
		case R.id.gereStockDelSD:
			confirmClear("Carte SD");
			break;
		case R.id.gereStockDelTel:
			confirmClear("Memoir telephone");
			break;
		case R.id.gereStockCleanImageCache:
			// Clearing the image cache has its own confirmation, handled by ConfirmRefreshListener
			// with this dialog as its argument.
			ErrorDialog clearCacheDial = new ErrorDialog(this.context,
														 "Etes-vous sûr de vouloir supprimer le cache image?",
														 "Les couvertures de votre collection devront être re-téléchargés",
														 new ConfirmRefreshListener(this));
			clearCacheDial.setTitle("Attention!");
			clearCacheDial.show();
			break;
		default:			
			break;				
		}
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gere_stock_dialog);
		sdCheck = (CheckBox) findViewById(R.id.gereStockSDCheck);
		telCheck = (CheckBox) findViewById(R.id.gereStockTelCheck);
		// The listeners are attached before the initial setChecked calls below, so those calls
		// already pass through onCheckedChanged, which leaves the same one-box-ticked state.
		sdCheck.setOnCheckedChangeListener(this);
		telCheck.setOnCheckedChangeListener(this);
		
		Button del = (Button) findViewById(R.id.gereStockDelSD);
		del.setOnClickListener(this);
		del = (Button) findViewById(R.id.gereStockDelTel);
		del.setOnClickListener(this);
		del = (Button) findViewById(R.id.gereStockButAnnul);
		del.setOnClickListener(this);
		del = (Button) findViewById(R.id.gereStockButConfirm);
		del.setOnClickListener(this);
		del = (Button)findViewById(R.id.gereStockCleanImageCache);
		del.setOnClickListener(this);
		
		if (AppSettings.sdStock)
		{
			sdCheck.setChecked(true);
			telCheck.setChecked(false);
		}
		else 
		{
			sdCheck.setChecked(false);
			telCheck.setChecked(true);
		}
		
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Keeps exactly one box ticked: ticking one unticks the other, and unticking one ticks the
		// other. The nested setChecked re-enters this method once and then stops, because
		// setChecked does not notify when the state is unchanged. Example: unticking sdCheck ticks
		// telCheck, whose callback sets sdCheck to false, which it already is.
		if (buttonView == sdCheck)
		{
			if (isChecked)
			{
				telCheck.setChecked(false);
			}
			else 
			{
				telCheck.setChecked(true);
			}
		}
		else if (buttonView == telCheck)
		{
			if (isChecked)
			{
				sdCheck.setChecked(false);
			}
			else 
			{
				sdCheck.setChecked(true);
			}
		}
	}
	/**
	 * The label ch is placed into the question text and also handed to StorageChoiceListener along
	 * with this dialog.
	 */
	private void confirmClear(String ch)
	{
		ErrorDialog dial = new ErrorDialog(context,
										   "Etes-vous sûr de vouloir supprimer les données de la "+ch+"?",
										   "Les albums numériques devront être re-téléchargés",
										   new StorageChoiceListener(this, ch)
										   );
		dial.setTitle("Attention!");
		dial.show();
	}
	
	private void deleteRecursively(File node)
	{  
		// Files are deleted as they are met and subdirectories are emptied recursively, so every
		// directory is empty when its own delete runs; a failed delete is logged and the walk goes
		// on.
		File[] list = node.listFiles();
		for (File victim : list)
		{
			if (victim.isDirectory())
			{
				deleteRecursively(victim);
			}
			else 
			{
				if (!victim.delete())
				{
					Log.e("Mettan", "Erreur rmdir_r : Le recursif a erreur sur un file.delete == false");
				}
		    }
		}
		if (!node.delete())
		{
			Log.e("Mettan", "Erreur rmdir_r : Le recursif a erreur sur un file.delete == false");
		}
	}
	
	static void clearSdCardData(CacheSettingsDialog fatherObject)
	{
		// Does nothing unless external storage is mounted; otherwise the BdBuzz folder under the
		// storage root is removed with all of its contents, if it exists.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File victim = new File(StorageUtils.getStorageRoot(fatherObject.context), "BdBuzz");
			if (victim.exists())
			{
				fatherObject.deleteRecursively(victim);
			}
		}
	}
	
	static void clearPhoneData(CacheSettingsDialog fatherObject)
	{
		// The target is a BdBuzz folder inside the app-private BdBuzz directory, not that private
		// directory itself.
		File victim = new File(fatherObject.context.getDir("BdBuzz", Context.MODE_PRIVATE),"BdBuzz");
		if (victim.exists())
		{
			fatherObject.deleteRecursively(victim);
		}
	}
}
