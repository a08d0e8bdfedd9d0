/*
 * Shows the user's subscriptions and lets them stop one from renewing. onCreate binds the views
 * and calls loadAboState, which posts the encoded login to the state URL under request code 1.
 * onResponse parses the returned offers into abos, and populateList builds one AboParamCell per
 * offer. A cell's cancel button goes through confirmCancel, ConfirmCancelCallback and
 * requestCancel, which sends code 1000 and stores pendingIndex; that response clears the offer's
 * autoRenew and rebuilds the list. requestTask holds the pending request, and closeDialog cancels
 * it before the real dismissal.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Offer;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboParamDialog extends Dialog implements ConnectionListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Package-visible because AboParamCell inflates its layout with dialog.context.
	 */
	Context context;
	private LinearLayout baseContent;
	private CheckBox autoDeleteCheck;

	private ProgressWheel loadingWheel;
	private LinearLayout errorLayout;
	/**
	 * Offer objects in server order; a cell's index is its position in this list.
	 */
	private ArrayList abos;

	/**
	 * Non-null while a request is pending; loadAboState starts nothing while it is set.
	 */
	private HttpRequest requestTask; 
	
	/**
	 * Static, so it is shared by all instances: set true in onCreate and false in closeDialog.
	 */
	public static boolean active;

	/**
	 * Non-null while a cancel request is in flight; requestCancel refuses to start another while
	 * it is set.
	 */
	private WaitingDialog waitDialog;
	
	/**
	 * Position in abos of the offer being cancelled, read when the code 1000 response arrives.
	 */
	private int pendingIndex;
	
	public AboParamDialog(Context context)
	{
		super(context);
		this.context = context;
	}
	
	/**
	 * The request built here uses code 1, so its answer is handled by the method == 1 branches of
	 * onResponse and onError.
	 */
	final void loadAboState()
	{
		if(requestTask == null)
		{
			String postData = "username=" + AppSettings.getEncodedLogin() + "&mdp=" + AppSettings.getEncodedPassword(); 
			requestTask = new HttpRequest(this, 1, ApiUrls.getApiUrlBySecurity(context.getString(R.string.URL_abo_state), Boolean.TRUE), postData);
		}
	}
	/**
	 * Uses the platform's android.R.style.Theme instead of the default dialog style.
	 */
	public AboParamDialog(Context context, boolean comeFromMain)
	{
		super(context, android.R.style.Theme);
		this.context = context;
	}

	@Override
	public void onResponse(String response, int method)
	{
		// Cleared first so that a reload or a cancel can start again, whatever the outcome below.
		requestTask = null;
		if(method == 1)
		{
			// Replaced before parsing, so a failed parse leaves an empty or partial list instead
			// of the previous offers.
			abos = new ArrayList();

			boolean hasError = false;
			String msg = "";

			try
			{
				JSONObject jobj = new JSONObject(response);
				// Only an "OK" result is parsed. Any other result gives "Erreur 01" and malformed
				// JSON gives "Erreur 02"; both end in onError(1), which shows the reload layout.
				if(jobj.getString("result").compareTo("OK") == 0)
				{
					//et on parse l'array qui contient les infos sur les abonnements
					JSONArray aboJs = jobj.getJSONArray("data");

					for (int i=0; i < aboJs.length(); i++) 
					{
						Offer offer = new Offer();
						JSONObject js = aboJs.getJSONObject(i);
						offer.fromJson(js);

						abos.add(offer); 
					}
				}
				else
				{
					hasError = true;
					msg = "Erreur 01";
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				hasError = true;
				msg = "Erreur 02";
			}

			if(hasError)
			{
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				onError(1);
			}
			else
			{
				populateList();
			}
		}
		else if(method == 1000)
		{
			String err = null;
			
			try
			{
				JSONObject jobj = new JSONObject(response);
				
				if(jobj.getString("result").compareTo("OK") == 0)
				{
					// The offer is marked only when pendingIndex is a valid position. The list is
					// cleared and rebuilt either way, because populateList only appends.
					if(pendingIndex < abos.size() && pendingIndex > -1)
					{
						Offer offer = (Offer)abos.get(pendingIndex);
						offer.autoRenew = false;
					}
						
					baseContent.removeAllViews();
					populateList();
					
				}
				else
				{
					// The server's "msg" text becomes the error; if it is absent, getString throws
					// and the catch sets "Le retour est incorrect".
					err = jobj.getString("msg");
				}
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace();
				err = "Le retour est incorrect";
			}
			
			// The wait dialog is closed in every outcome, before any error dialog is shown.
			waitDialog.close();
			waitDialog = null;
			
			if(err != null)
			{
				ErrorDialog dg = new ErrorDialog(context, "Echec du d\u00e9sabonnement", err);
				dg.show();
			}
		}
	}

	/**
	 * Hides the wheel and the error layout, then appends a cell and a divider for each offer. Each
	 * divider is 1 pixel tall and black, with ScreenInfo.toPx(10) and toPx(20) side margins.
	 */
	private void populateList()
	{
		loadingWheel.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		
		for(int i = 0; i < abos.size(); i++)
		{
			AboParamCell cell = new AboParamCell(this, (Offer)abos.get(i), i);
			baseContent.addView(cell.view);
			
			View v = new View(context);
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			dividerParams.setMargins(ScreenInfo.toPx(10), 0, ScreenInfo.toPx(20), 0);
			v.setLayoutParams(dividerParams);
			v.setBackgroundColor(Color.BLACK);
			baseContent.addView(v);
		}
	}
	
	/**
	 * Returns without doing anything while another cancellation waits or when index is past the
	 * end of abos. Otherwise it shows a wait dialog and posts code 1000 with the offer's planId as
	 * aboId.
	 */
	static void requestCancel(AboParamDialog dialog, int index)
	{
		if(dialog.waitDialog != null)
			return;
		
		if(index >= dialog.abos.size())
			return;
		
		dialog.waitDialog = new WaitingDialog(dialog.context, "Chargement...");
		dialog.waitDialog.show();
		
		String postData = "username=" + AppSettings.getEncodedLogin() + "&mdp=" + AppSettings.getEncodedPassword() + "&aboId=" + ((Offer)dialog.abos.get(index)).planId;
		dialog.pendingIndex = index;
		dialog.requestTask = new HttpRequest(dialog, 1000, ApiUrls.getApiUrlBySecurity(dialog.context.getString(R.string.URL_abo_cancelSuscription), Boolean.TRUE), postData);
	}
	
	/**
	 * Builds the question from the offer's name and endDate and shows it as a two-button
	 * ErrorDialog. ConfirmCancelCallback keeps index so that requestCancel can use it if the user
	 * confirms.
	 */
	static void confirmCancel(AboParamDialog dialog, int index)
	{
		
		Offer offer = (Offer)dialog.abos.get(index);
		String msg = "Voulez-vous vraiment vous d\u00e9sabonner de \"" + offer.name + "\"?";
		String detail = "Vous pourrez toujours acc\u00e9der au contenu de l'abonnement jusqu'au " + offer.endDate +". Ensuite, l'acc\u00e8s vous sera refus\u00e9.";
		
		ErrorDialog err = new ErrorDialog(dialog.context,  msg, detail
			, "Je me d\u00e9sabonne", "Annuler", new ConfirmCancelCallback(dialog, index));
		
		err.setButtonLayout(R.drawable.bdbuzz4simplebutton_red, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenInfo.toPx(35)));
		err.show();
	}

	@Override
	public void onError(int method)
	{
		// A failed code 1 load shows the error layout with its reload button; a failed code 1000
		// cancel closes the wait dialog and reports the network error.
		requestTask = null;
		if(method == 1)
		{
			loadingWheel.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
		else if (method == 1000)
		{
			waitDialog.close();
			waitDialog = null;
			ErrorDialog dg = new ErrorDialog(context, "Erreur r\u00e9seau", "Echec du d\u00e9sabonnement");
			dg.show();
		}
		
	}

	public void closeDialog()
	{
		// Any pending request is cancelled so that no response arrives after the dialog is gone;
		// super.dismiss is used because this class's dismiss does nothing.
		HttpRequest task = requestTask;
		if(task != null)
			task.cancel();
		
		active = false;
			
		super.dismiss();
	}

	// Fermeture uniquement via closeDialog()
	@Override
	public void dismiss()
	{
	}

	@Override
	public void onCheckedChanged(CompoundButton p1, boolean isChecked)
	{
		// Saves the new value only for the auto-delete checkbox.
		if(p1.getId() == R.id.aboparam_AutoDeleteCheck)
		{
			AppSettings.aboAutoDelete = isChecked;
			AppSettings.saveSettings("aboparam auto delete");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboparam_dialog);

		ActionButtonStyler styler = ActionButtonStyler.getInstance();
		
		active = true;
		
		baseContent = (LinearLayout)findViewById(R.id.aboparam_baseContent);
		autoDeleteCheck = (CheckBox) findViewById(R.id.aboparam_AutoDeleteCheck);
		
		loadingWheel = (ProgressWheel)findViewById(R.id.aboparam_loading);
		errorLayout = (LinearLayout)findViewById(R.id.aboparam_errorLayout);
		
		TextView txt = (TextView)findViewById(R.id.aboparam_barBackText);
		txt.setTypeface(styler.boldFont);

		txt = (TextView)findViewById(R.id.aboparam_AutoDeleteTxt);
		txt.setTypeface(styler.lightFont);
		
		txt = (TextView)findViewById(R.id.aboparam_mesAbos);
		txt.setTypeface(styler.boldFont);

		Button btn = (Button)findViewById(R.id.aboparam_barBack);
		btn.setOnClickListener(new BackClickListener(this));

		btn = (Button)findViewById(R.id.aboparam_reloadAboStateButton);
		btn.setOnClickListener(new ReloadClickListener(this));
		
		errorLayout.setVisibility(View.GONE);
		loadingWheel.setVisibility(View.VISIBLE);
		
		// The state is set before the listener is attached, so restoring it does not trigger a
		// save.
		autoDeleteCheck.setChecked(AppSettings.aboAutoDelete);
		autoDeleteCheck.setOnCheckedChangeListener(this);
		
		loadAboState();
		
	}
}
