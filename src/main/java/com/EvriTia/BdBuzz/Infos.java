/*
 * Runs an info and settings screen built on a ViewFlipper with a main menu (page 0), a connect
 * page (1) and a register page (2). pageHistory acts as a stack of page indices: forward buttons
 * push an index, and the back key pops it. Checkboxes and the three tab buttons write to static
 * AppSettings fields and save straight away. The connect and register buttons show a progress
 * dialog, put a new InfosMessageHandler in progressHandler and then start an AuthThread in mode 1
 * or 2.
 */
package com.EvriTia.BdBuzz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.preference.PreferenceManager;
import app.archive.AnimationUtils;
import app.ui.dialog.ErrorDialog;
import app.ui.dialog.ProgressDialog;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.BillingManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Infos extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ViewFlipper viewFlipper;
	/**
	 * Raw list of Integer page indices used as a stack; onCreate puts 0 at the bottom, and the
	 * last entry is always the page on display.
	 */
	ArrayList pageHistory;
	EditText connectUserField;
	EditText connectPasswordField;
	EditText registerUserField;
	EditText registerMailField;
	EditText registerPasswordField;
	EditText registerPasswordConfirmField;
	Button connectSendButton;
	Button registerSendButton;
	private Button accountButton;
	TextView connectErrorText;
	TextView registerErrorText;
	private TextView accountText;
	/**
	 * Replaced on each connect or register send, always before the AuthThread for that send is
	 * started.
	 */
	Handler progressHandler;
	private CheckBox paperAndDigitalCheckBox;
	private CheckBox pushCheckBox;
	private Button collectionTabButton;
	private Button buzzTabButton;
	private Button libraryTabButton;
	
	/**
	 * Tab numbers run 1 to 3 (collection, buzz, library), while AppSettings.openingTab stores the
	 * same choice as 0 to 2.
	 */
	private int requestedTab;
	/**
	 * Starts at -1 so the first updateTabSelection call never matches requestedTab and always
	 * styles the buttons.
	 */
	private int currentTab;
	
	/**
	 * Filled from the default shared preferences just before a connect thread starts; it is an
	 * empty string when no token is stored.
	 */
	String gcmToken;

	

	@Override
	public void onBackPressed() {

		// More than one entry means a subpage is showing. The animation is chosen for the page
		// being left, in the backward direction. For example, [0,1] plays page 1's alternate
		// slide, drops to [0] and shows page 0.
		if (pageHistory.size() > 1) {
			setFlipAnimation((Integer)pageHistory.get(pageHistory.size()-1), false);
			pageHistory.remove(pageHistory.size()-1);
			viewFlipper.setDisplayedChild((Integer)pageHistory.get(pageHistory.size()-1));
		} else {
			// Already on the main menu, so back asks whether to quit instead of leaving at once.
			ErrorDialog d = new ErrorDialog(Infos.this,
					"Voulez vous quitter bdBuzz?", "",
					new ExitConfirmListener(Infos.this));
			d.setTitle("bdBuzz : ");
			d.show();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Each case saves as soon as the value changes; the string passed to saveSettings only
		// differs between cases.
		case R.id.infoCheckPapierAndNumerique:
			if (isChecked) {
				AppSettings.paperOrNumeric = true;
			} else {
				AppSettings.paperOrNumeric = false;
			}
			AppSettings.saveSettings("checked changed");
			break;
			
		case R.id.infoPushActivation:
			AppSettings.setPushEnabled(isChecked);
			AppSettings.saveSettings("setpush");
			break;

		// This box only gets this listener when the user is logged in (see onCreate).
		case R.id.infoBdmeStartPub:
			AppSettings.setShowStartingPub(isChecked);
			AppSettings.saveSettings("startPub change");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infoGereStock :
			new CacheSettingsDialog(this, new InfosCallback(this)).show();
			break;
			
		case R.id.infoExporter :
			FileBrowserDialog expd = new FileBrowserDialog(this, null, "/", 0);
			expd.show();
			break;
		
		case R.id.infoImporter :
			FileBrowserDialog impd = new FileBrowserDialog(this, null, "/", 1);
			impd.show();
			break;

		case R.id.infoSeConnecter:

			// The action is chosen by matching the button label, so this string must stay
			// identical to the one written in updateAccountLabel.
			if (accountButton.getText().toString().equals("se connecter")) {
				pageHistory.add(1);
				setFlipAnimation((Integer)pageHistory.get(pageHistory.size()-1),
						true);
				viewFlipper.setDisplayedChild((Integer)pageHistory.get(pageHistory.size()-1));
			} else {
				// After logout the label is refreshed, which also switches the button back to "se
				// connecter".
				AppSettings.logout(this);
				updateAccountLabel();
			}
			break;
			
		case R.id.infoToogleBuzz :
			// Button to tab mapping: Collec is 1, Buzz is 2, Lib is 3; updateTabSelection applies
			// the choice and saves it.
			requestedTab = 2;
			updateTabSelection();
			break;
			
		case R.id.infoToogleCollec :
			requestedTab = 1;
			updateTabSelection();
			break;
			
		case R.id.infoToogleLib :
			requestedTab = 3;
			updateTabSelection();
			break;
			
		case R.id.ConnectBdBuzzCreeCompte:
			// Clears any error left over from an earlier attempt before page 2 is pushed and
			// shown.
			registerErrorText.setVisibility(View.GONE);
			pageHistory.add(2);
			setFlipAnimation((Integer)pageHistory.get(pageHistory.size()-1),
					true);
			viewFlipper.setDisplayedChild((Integer)pageHistory.get(pageHistory.size()-1));
			break;

		case R.id.ConnectBdBuzzButSend: {
			InputMethodManager imm = (InputMethodManager) Infos.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard so it does not sit over the progress dialog.
			imm.hideSoftInputFromWindow(connectPasswordField.getWindowToken(),
					0);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			gcmToken = prefs.getString("GCM_TOKEN", "");


			ProgressDialog progress = ProgressDialog.show(this,
					"Chargement, veuillez patienter...");
			// Assigned before thr.start(), so the new handler is already in place when the thread
			// runs.
			progressHandler = new InfosMessageHandler(this, progress);
			// Mode 1 is used for connecting here and mode 2 for registering below.
			AuthThread thr = new AuthThread(this, 1);
			thr.start();
			break;
		}
		case R.id.RegisterBdBuzzButSend: {
			String errorMessage = null;
			// Checks run in order and the first failure wins: empty fields, then password
			// mismatch, then mail format. An empty mail plus mismatched passwords reports only the
			// empty-field message.
			if (registerUserField.getText().toString().equals("")
					|| registerMailField.getText().toString().equals("")
					|| registerPasswordField.getText().toString().equals("")
					|| registerPasswordConfirmField.getText().toString()
							.equals("")) {
				errorMessage = "Veuillez remplir tous les champs";
			} else if (registerPasswordField.getText().toString().equals(
					registerPasswordConfirmField.getText().toString()) == false) {
				errorMessage = "Les mots de passe sont differents";
			} else if (!Pattern
					.matches(
							"^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$",
							(registerMailField.getText().toString()))) {
				errorMessage = "L'adresse e-mail est invalide";
			}

			// On a failed check the page stays open with the message shown, and no thread is
			// started.
			if (errorMessage != null) {
				registerErrorText.setText(errorMessage);
				registerErrorText.setVisibility(View.VISIBLE);
			} else {

				InputMethodManager imm = (InputMethodManager) Infos.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(connectPasswordField
						.getWindowToken(), 0);

				ProgressDialog registerProgress = ProgressDialog.show(Infos.this,
						"Chargement, veuillez patienter...");
				progressHandler = new InfosMessageHandler(this, registerProgress);
				AuthThread thread = new AuthThread(this, 2);
				thread.start();
			}
			break;
		}
		
		case R.id.infoBdMe:
			// Needs both a stored login and a stored password; if either is empty, an error dialog
			// is shown instead.
			if (AppSettings.getEncodedLogin().compareTo("") != 0 
					&& AppSettings.getEncodedPassword().compareTo("") != 0) {
				// If the database reports validation, pendingSync is set to true; otherwise the
				// purchase is restored through the BillingManager singleton.
				boolean validated = BdBuzzDatabase.isValidated();
				if (validated) {
					AppSettings.pendingSync = validated;
				} else {
					BillingManager.getInstance().restoreBdMe(this);
				}
			} else {
				ErrorDialog error = new ErrorDialog(this, "Vous n'etes pas connect\u00e9", 
						"Veuillez vous connecter (ci-dessu)");
				error.setTitle("Erreur : ");
				error.show();
			}
			break;
			
		case R.id.infoRecommander : {
			// Opens a share chooser with a fixed subject and a body that ends with the site root
			// URL from ApiUrls.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Essaie bdBuzz sur Google Play ou l'Appstore, c'est gratuit !");
			intent
					.putExtra(
							android.content.Intent.EXTRA_TEXT,
							"bdBuzz permet de gérer sa collection BD papier et num\u00e9rique, de lire et d'acheter des BD num\u00e9riques, de lire des previews, des chroniques et des news.\nC'est la plus grande biblioth\u00e8que BD sur t\u00e9l\u00e9phone et tablette android et sur iPhone et iPad !\n\nT\u00e9l\u00e9charger bdBuzz Android Tab & Phone :\nhttps://play.google.com/store/apps/details?id=com.EvriTia.BdBuzz\n\nT\u00e9l\u00e9charger bdBuzz Iphone/Ipad : \nhttp://itunes.apple.com/us/app/bdbuzz/idYOUR_APP_STORE_ID?mt=8&ls=1\n\n"
									+ ApiUrls.getSiteUrl("/"));
			startActivity(Intent.createChooser(intent, "send mail"));
			break;
		}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_viewflip);
		// Orientation is locked to portrait unless sizeFlag equals 3.
		if (MettanTabActivity.sizeFlag != 3)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipperInfo);
		pageHistory = new ArrayList();
		pageHistory.add(0); // main menu
		
		accountButton = (Button) findViewById(R.id.infoSeConnecter);
		accountButton.setOnClickListener(this);

		((Button) findViewById(R.id.ConnectBdBuzzCreeCompte))
				.setOnClickListener(this);

		((Button) findViewById(R.id.ConnectBdBuzzMDPOublie))
				.setOnClickListener(this);

		((Button) findViewById(R.id.infoGereStock))
				.setOnClickListener(this);
		
		((Button) findViewById(R.id.infoBdMe))
		.setOnClickListener(this);
		
		((Button) findViewById(R.id.infoExporter))
		.setOnClickListener(this);
		
		((Button) findViewById(R.id.infoImporter))
		.setOnClickListener(this);
		
		
		paperAndDigitalCheckBox = (CheckBox) findViewById(R.id.infoCheckPapierAndNumerique);
		pushCheckBox = (CheckBox) findViewById(R.id.infoPushActivation);
		// The box is set before its listener is attached at the end of this block, so restoring
		// the saved value does not trigger a save.
		if (AppSettings.paperOrNumeric) {
			paperAndDigitalCheckBox.setChecked(true);
		} else {
			paperAndDigitalCheckBox.setChecked(false);
		}
		// The push box is set after waitForLoad returns, from the setting that has been loaded.
		AppSettings.waitForLoad();
		// As with the paper box, the value is set before the listener is attached, so no change
		// event fires here.
		pushCheckBox.setChecked(AppSettings.isPushEnabled());
		pushCheckBox.setOnCheckedChangeListener(this);
		paperAndDigitalCheckBox.setOnCheckedChangeListener(this);

		connectErrorText = (TextView) findViewById(R.id.connectBdbuzzErreur);
		registerErrorText = (TextView) findViewById(R.id.RegisterBdbuzzErreur);

		connectUserField = (EditText) findViewById(R.id.ConnectBdBuzzEditTextUser);
		connectPasswordField = (EditText) findViewById(R.id.ConnectBdBuzzEditTextMDP);
		registerUserField = (EditText) findViewById(R.id.RegisterBdBuzzEditTextUser);
		registerMailField = (EditText) findViewById(R.id.RegisterBdBuzzEditTextMail);
		registerPasswordField = (EditText) findViewById(R.id.RegisterBdBuzzEditTextMDP);
		registerPasswordConfirmField = (EditText) findViewById(R.id.RegisterBdBuzzEditTextMDP_confirm);

		connectSendButton = (Button) findViewById(R.id.ConnectBdBuzzButSend);
		registerSendButton = (Button) findViewById(R.id.RegisterBdBuzzButSend);

		accountText = (TextView) findViewById(R.id.infoCoBdBuzzText);
		// Must come after accountText is looked up, since updateAccountLabel writes to both
		// accountText and accountButton.
		updateAccountLabel();

		connectSendButton.setOnClickListener(this);
		registerSendButton.setOnClickListener(this);
		
		collectionTabButton = (Button) findViewById(R.id.infoToogleCollec);
		buzzTabButton = (Button) findViewById(R.id.infoToogleBuzz);
		libraryTabButton = (Button) findViewById(R.id.infoToogleLib);
		
		collectionTabButton.setOnClickListener(this);
		buzzTabButton.setOnClickListener(this);
		libraryTabButton.setOnClickListener(this);
		
		// Converts the stored 0-based tab to this class's 1-based number; with currentTab at -1,
		// the call below always restyles the tabs and saves the settings once on create.
		requestedTab = AppSettings.openingTab + 1;
		currentTab = -1;

		((Button) findViewById(R.id.infoRecommander)).setOnClickListener(this);

		connectUserField.setOnKeyListener(new EnterFocusListener(this));
		connectPasswordField.setOnKeyListener(new EnterClickListener(this));
		registerUserField.setOnKeyListener(new EnterFocusListener2(this));
		registerMailField.setOnKeyListener(new EnterFocusListener3(this));
		registerPasswordField.setOnKeyListener(new EnterKeyFocusListener(this));
		registerPasswordConfirmField.setOnKeyListener(new EnterKeyListener(this));
		updateTabSelection();
		// The personal fields are shown only for a logged-in user; otherwise the whole layout is
		// hidden and never filled.
		if (!AppSettings.isLoggedIn())
		{
			((LinearLayout)findViewById(R.id.infoPersoLayout)).setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout)findViewById(R.id.infoPersoLayout)).setVisibility(View.VISIBLE);
			final EditText perso1 = (EditText)findViewById(R.id.infoPerso1);
			final EditText perso2 = (EditText)findViewById(R.id.infoPerso2);
			final EditText perso3 = (EditText)findViewById(R.id.infoPerso3);
			final EditText perso4 = (EditText)findViewById(R.id.infoPerso4);
			final EditText perso5 = (EditText)findViewById(R.id.infoPerso5);
			// Only the first element of each of the first five rows is used. Extra rows are
			// ignored, and with fewer rows the remaining fields keep their layout text.
			ArrayList<String[]> names = BuzzDatabase.getPersoList();
			MettanLogger.logError("perso size : " + names.size());
			if (names.size() > 0)
			{
				perso1.setText((names.get(0))[0]);
			}
			
			if (names.size() > 1)
			{
				perso2.setText((names.get(1))[0]);
			}
			
			if (names.size() > 2)
			{
				perso3.setText((names.get(2))[0]);
			}
			
			if (names.size() > 3)
			{
				perso4.setText((names.get(3))[0]);
			}
			
			if (names.size() > 4)
			{
				perso5.setText((names.get(4))[0]);
			}
								
			((Button)findViewById(R.id.infoPersoBut)).setOnClickListener(new SaveClickListener(this, perso1, perso2, perso3, perso4, perso5));
			
			// Checked before the listener is attached, for the same reason as the boxes above.
			final CheckBox startPub = (CheckBox) findViewById(R.id.infoBdmeStartPub);
			startPub.setChecked(AppSettings.isShowStartingPub());
			startPub.setOnCheckedChangeListener(this);
		}
	}
	
	/**
	 * Page 1 always uses the alternate slides, whichever way the user moves; other pages slide
	 * right-in/left-out going forward and the reverse going back.
	 */
	private void setFlipAnimation(int pageNumber, boolean foward) {
		if (pageNumber != 1) {
			if (foward) {
				viewFlipper.setInAnimation(AnimationUtils.slideInRight());
				viewFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
			} else {
				viewFlipper.setInAnimation(AnimationUtils.slideInLeft());
				viewFlipper.setOutAnimation(AnimationUtils.slideOutRight());
			}
		} else {
			viewFlipper.setInAnimation(AnimationUtils.slideInRightAlt());
			viewFlipper.setOutAnimation(AnimationUtils.slideOutLeftAlt());
		}
	}
	
	final void updateAccountLabel()
	{
		// An empty stored login counts as logged out; otherwise the stored login is appended to
		// the label as it is.
		if (AppSettings.getEncodedLogin().equals("")) {
			accountText.setText("Mon compte bdBuzz");
			accountButton.setText("se connecter");
		} else {
			accountText.setText("Mon compte bdBuzz : " + AppSettings.getEncodedLogin());
			accountButton.setText("se deconnecter");
		}
	}
	
	/**
	 * Does nothing when the tab is already current. Otherwise it highlights one button in white on
	 * its active background and greys the others. For example, requestedTab 2 activates the buzz
	 * button and sets openingTab to 1. A value outside 1 to 3 still updates currentTab and saves
	 * without changing openingTab.
	 */
	private void updateTabSelection() {
		if (requestedTab != currentTab) {
			currentTab = requestedTab;
			if (requestedTab == 1) {
				collectionTabButton.setBackgroundResource(R.drawable.button_onglet_infos_gauche_actif);
				buzzTabButton.setBackgroundResource(R.drawable.button_onglet_infos_centre_inactif);
				libraryTabButton.setBackgroundResource(R.drawable.button_onglet_infos_droite_inactif);
				collectionTabButton.setTextColor(Color.parseColor("#FFFFFF"));
				buzzTabButton.setTextColor(Color.parseColor("#555555"));
				libraryTabButton.setTextColor(Color.parseColor("#555555"));
				AppSettings.openingTab = 0;
			} else if (requestedTab == 2) {
				collectionTabButton.setBackgroundResource(R.drawable.button_onglet_infos_gauche_inactif);
				buzzTabButton.setBackgroundResource(R.drawable.button_onglet_infos_centre_actif);
				libraryTabButton.setBackgroundResource(R.drawable.button_onglet_infos_droite_inactif);
				collectionTabButton.setTextColor(Color.parseColor("#555555"));
				buzzTabButton.setTextColor(Color.parseColor("#FFFFFF"));
				libraryTabButton.setTextColor(Color.parseColor("#555555"));
				AppSettings.openingTab = 1;
			} else if (requestedTab == 3) {
				collectionTabButton.setBackgroundResource(R.drawable.button_onglet_infos_gauche_inactif);
				buzzTabButton.setBackgroundResource(R.drawable.button_onglet_infos_centre_inactif);
				libraryTabButton.setBackgroundResource(R.drawable.button_onglet_infos_droite_actif);
				collectionTabButton.setTextColor(Color.parseColor("#555555"));
				buzzTabButton.setTextColor(Color.parseColor("#555555"));
				libraryTabButton.setTextColor(Color.parseColor("#FFFFFF"));
				AppSettings.openingTab = 2;
			}
			
			AppSettings.saveSettings("opening tab");
		}
	}
	
	/**
	 * Static helper that takes the activity as a parameter; it shows a warning that the app must
	 * restart, with ExitConfirmListener3 handling the confirmation.
	 */
	static void showStorageRestartDialog(final Infos activity){
		ErrorDialog dial = new ErrorDialog(activity , "Le changement de mode de stockage necessite le redemarage de l'application", "", new ExitConfirmListener3(activity));
		dial.setTitle("Attention!");
		dial.show();
	}
}
