/*
 * Activity tab that shows a web home page and, in the same ViewFlipper, a grid of search results
 * (ShowcaseView) and a series sheet (SerieSheet). The code treats flipper child 0 as home, child 1
 * as results and child 2 as the sheet. Searches start from the search zone (title, author or
 * genre), a barcode scan, a series id, or links sent back by the web page through openPage and
 * loadUrl. Each of these goes through showResults, or an equivalent flip, and then a
 * contentController search call. pageStack records the children the user moved into so that
 * onBackPressed can step back; goHome and showResults reset it. The source spinner decides whether
 * title, author and genre searches are digital-only.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.ConfigurationListener;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.serieSheet.SerieSheet;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.ColoredSpinnerAdapter;
import com.EvriTia.BdBuzz.web.BdBuzzWebViewClient;
import com.EvriTia.BdBuzz.web.BuzzView;
import com.EvriTia.BdBuzz.web.JSInterface;
import com.EvriTia.BdBuzz.web.ReadyListener;
import com.EvriTia.BdBuzz.wishlist.LoadCallback;
import com.EvriTia.BdBuzz.wishlist.NewsLoader;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.archive.AnimationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Papier extends Activity implements View.OnClickListener, BuzzView, View.OnTouchListener,
		TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, ConfigurationListener, ReadyListener, LoadCallback, VitrineCallback
{

	private WebView webView;
	private Button searchToggleButton, homeButton, importButton, backButton, scanButton;
	private TextView titleView;
	private RelativeLayout searchZone;
	private ViewFlipper viewFlipper;
	private LinearLayout errorLayout;
	private EditText searchBar;
	private ShowcaseView contentController;
	private SerieSheet detailController;
	/**
	 * Stack of flipper child indices as Integer values: showResults and loadUrl push 1 and
	 * onSelect pushes 2. onBackPressed pops it, and goHome clears it.
	 */
	private ArrayList pageStack;
	private Spinner genreSpinner, sourceSpinner;
	private Button searchOkButton, titleSwitch, authorSwitch, genreSwitch;
	/**
	 * sourceMode follows the source spinner: 1 for entry 0, 2 (digital only) for entry 1, -1
	 * otherwise. searchMode is 1 title, 2 author, 3 genre. It starts at -1 so the first
	 * setSearchMode(1) is not skipped by its equality check.
	 */
	private int sourceMode = 1, searchMode = -1;

	/**
	 * Maps a genre spinner label to the value sent as the Style parameter; searchByStyle looks up
	 * the selected label here.
	 */
	final static HashMap styleIds = new GenreLabelMap();


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vitrine_papier);
		Main.papierTab = this;

		ActionButtonStyler styler = ActionButtonStyler.getInstance();

		searchToggleButton = (Button)findViewById(R.id.vitrinePaper_HeadSearchButton);
		homeButton = (Button)findViewById(R.id.vitrinePaper_HeadHomeButton);
		importButton = (Button)findViewById(R.id.vitrinePaper_HeadImportButton);
		backButton = (Button)findViewById(R.id.vitrinePaper_mainHeadBackButton);

		backButton.setOnClickListener(this);
		searchToggleButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
        importButton.setOnClickListener(this);

        // Looked up before the camera check because that check may re-anchor it. It may be absent
        // from the layout, hence the null checks.
        sourceSpinner = (Spinner)findViewById(R.id.vitrinePaper_sourceSwitch);

		//------------- On essai de récuperer le bouton scan

		scanButton = (Button)findViewById(R.id.vitrinePaper_HeadScanButton);
		PackageManager pm = this.getPackageManager();

		//Si le device n'a pas d'APN, on supprime le bouton et on repositionne le deasSwitch
		if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			scanButton.setVisibility(View.GONE);
			if(sourceSpinner != null)
			{
				((RelativeLayout.LayoutParams)sourceSpinner.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
			}
		}
		else //sinon on lui met un listener
		{
			scanButton.setOnClickListener(this);
			styler.attachPressFeedback(scanButton);
		}

		//on leur met le feedback visuel
		styler.attachPressFeedback(searchToggleButton);
        styler.attachPressFeedback(homeButton);
        styler.attachPressFeedback(importButton);
        styler.attachPressFeedback(backButton);

		// Starts in the home state: only the search toggle and, with a camera, the scan button
		// remain visible.
		homeButton.setVisibility(View.GONE);
		importButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);

		//on met à jour la zone de recherche
		searchZone = (RelativeLayout)findViewById(R.id.vitrinePaper_searchZone);
		searchBar = (EditText)findViewById(R.id.vitrinePaper_searchBar);//champ
		searchBar.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		genreSpinner = (Spinner)findViewById(R.id.vitrinePaper_searchSpiner);
		sourceSpinner = (Spinner)findViewById(R.id.vitrinePaper_sourceSwitch);
		searchOkButton = (Button)findViewById(R.id.vitrinePaper_searchOkButton);
        titleSwitch = (Button)findViewById(R.id.vitrinePaper_searchSwitchTitle);
        authorSwitch = (Button)findViewById(R.id.vitrinePaper_searchSwitchAuteur);
        genreSwitch = (Button)findViewById(R.id.vitrinePaper_searchSwitchGenre);

        authorSwitch.setOnTouchListener(this);
        titleSwitch.setOnTouchListener(this);
        genreSwitch.setOnTouchListener(this);

        styler.styleButton(searchOkButton);
        styler.styleButton(titleSwitch);
        styler.styleButton(genreSwitch);
        styler.styleButton(authorSwitch);

		searchOkButton.setOnClickListener(this);
		searchBar.setOnEditorActionListener(this);
		titleView = (TextView)findViewById(R.id.vitrinePaper_HeadTitle);
		titleView.setTypeface(styler.boldFont);

        viewFlipper = (ViewFlipper) findViewById(R.id.vitrinePaper_Flipper);

		//préparation du layout d'erreur
		errorLayout = (LinearLayout) findViewById(R.id.vitrinePaper_errorLayout);
		Button reload = (Button) findViewById(R.id.vitrinePaper_reloadButton);
		reload.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.vitrinePaper_mainWV);
		BdBuzzWebViewClient wvc = new BdBuzzWebViewClient(this, this);
		wvc.setBackLabel("Papier");
		wvc.configureSettings(webView);
		wvc.setOpenExternally(false);

		//et on installe aussi l'interface JavaScript
		JSInterface jsi = new JSInterface(this);
		jsi.setDelegate(this);
		webView.addJavascriptInterface(jsi, "bdbuzzApp");

		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(new PapierConsoleChromeClient(this));

		// Safe to call before the flipper views exist, because it only touches errorLayout and
		// webView.
		loadHomePage();


		//puis les vues spécifiques (controller de collection et sheet)
		contentController = new ShowcaseView(this, 2,this.getResources().getConfiguration().orientation, this);
		// Added in this order so that the indices the rest of the class relies on hold: results at
		// 1, sheet at 2.
		viewFlipper.addView(contentController.rootView);
		detailController = new SerieSheet(this, Main.instance);
		viewFlipper.addView(detailController.rootLayout);

		//initialisation de la pile d'empilage des sous vues
		pageStack = new ArrayList();

		//on attache le truc au spinner de genre
		genreSpinner.setAdapter(new ColoredSpinnerAdapter(this, R.layout.custom_spinner, getResources().getStringArray(R.array.Genre)));
		genreSpinner.setOnItemSelectedListener(this);

		//mode de recherche par defaut
		setSearchMode(1);

		//on attache au spinner de type de collection
        if(sourceSpinner != null)
        {
            // The index of each label is what syncSourceMode maps: 0 gives sourceMode 1, 1 gives
            // sourceMode 2.
            String[] values = new String[]{"Papier et numérique", "Numérique"};
            ColoredSpinnerAdapter colorAdapter = new PapierSpinnerAdapter(this, this, R.layout.custom_spinner, values, this);
			colorAdapter.setBackgroundResource(R.drawable.but_transparent);
			colorAdapter.setTextColor(Color.BLACK);
			sourceSpinner.setAdapter(colorAdapter);
            sourceSpinner.setOnItemSelectedListener(new PapierSpinnerSelectListener(this));
        }

		// Registers with Main; this class implements ConfigurationListener, whose
		// onTabConfigurationChanged follows.
		Main.instance.addListener(this);
	}


	@Override
	public void onTabConfigurationChanged(Configuration newConfig)
	{
        // Columns are updated even while the grid is hidden so that it has the right layout when
        // shown. The list is refreshed, and the sheet notified, only while child 1 or child 2
        // respectively is displayed.
        if(contentController != null)
        {

            contentController.setColumns(newConfig.orientation);
			if(viewFlipper.getDisplayedChild() == 1)
			{
				contentController.refreshList();
			}
        }
		if(detailController != null)
		{
			if(viewFlipper.getDisplayedChild() == 2)
			{
				detailController.onOrientationChanged(newConfig);
			}
		}
	}


    //se déclenche quand on choisit une nouvelle source
	static void syncSourceMode(Papier context)
    {
        // Reads the spinner position and, away from home (child > 0), reruns search() with the
        // current search bar text or genre so the results follow the new source.
        if(context.sourceSpinner.getSelectedItemPosition() == 0)
        {
            context.sourceMode = 1;
        }
        else
        if(context.sourceSpinner.getSelectedItemPosition() == 1)
        {
            context.sourceMode = 2;
        }
		else
        {
            context.sourceMode = -1;

        }
		if(context.viewFlipper.getDisplayedChild() > 0)
		{
			context.search();
		}
    }

	/**
	 * Registers papier before starting the load. onLoaded then unregisters it and shows the first
	 * news URL in the web view.
	 */
	static void registerForNews(Papier papier)
	{

		MettanLogger.logErrorWithTag("MT02", "buzz Ready (papier)");
		NewsLoader inst = NewsLoader.getInstance();
		inst.addListener(papier);
		inst.startLoading(papier);
	}

	//quand l'utilisateur valide une nouvelle recherche
	private void search()
	{
		// Genre mode ignores the search bar and goes through searchByStyle.
		if(searchMode == 3)
		{
			searchByStyle();
			return;
		}

		HashMap params=new HashMap();
		String search = this.searchBar.getText().toString().trim();

		// Blank text does nothing. Example: "  Blake " is trimmed to "Blake", and in mode 1 that
		// gives {Titre: Blake} with analytics type "album".
		if(!AppUtils.isBlank(search))
		{
			String analyticsParam = "";
			if(searchMode == 1)
			{
				params.put("Titre", search);
				analyticsParam = "album";
			}
			else
			if(searchMode == 2)
			{
				params.put("Auteur", search);
				analyticsParam = "auteur";
			}

			AnalyticsTracker.getInstance().logSearch(search, "showcase_papier", analyticsParam);

			// params is empty only if searchMode is neither 1 nor 2. Analytics has already been
			// logged even in that case.
			if(params.size() >0)
			{
				searchZone.setVisibility(View.GONE);
				((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				titleView.setText("Papier");
				showResults(true);
				// The boolean is true only for sourceMode 2, the digital-only source.
				contentController.searchGrid(params, sourceMode==2);
			}
		}
	}

	public void searchBySeries(String seriesId)
	{
		HashMap params=new HashMap();

		// A blank id is ignored. Otherwise params holds exactly one entry, so the size check below
		// always passes. The search is never restricted to digital.
		if(!AppUtils.isBlank(seriesId))
		{
			params.put("IdSerie", seriesId);

			if(params.size() >0)
			{
				searchZone.setVisibility(View.GONE);
				((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				titleView.setText("Papier");
				showResults(true);
				contentController.searchGrid(params, false);
			}
		}
	}

	private void searchByStyle()
	{
		// Spinner entry 0 is treated as no genre, and any mode other than 3 is ignored. This
		// matters because onItemSelected calls this method on every spinner change.
		if(searchMode == 3 && this.genreSpinner.getSelectedItemPosition() > 0)
		{
			// Builds today's date as yyyy-MM-dd. Non-digital searches span from 1900-01-01 to that
			// day.
			Date cal = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateFin=dateFormat.format(cal);
			HashMap params=new HashMap();

			// The map value doubles as the Style parameter and the analytics term. It is null for
			// a label missing from styleIds.
			String analyticsParam = (String) styleIds.get(this.genreSpinner.getSelectedItem().toString());
			params.put("Style", analyticsParam);
			AnalyticsTracker.getInstance().logSearch(analyticsParam, "showcase_papier", "style");


			if(sourceMode == 2)
			{
				params.put("sourcetarget","bdBuzz");
				params.put("Numerique","012");
			}
			else
			{
				// Sends the selected item id as a string, e.g. id 4 gives "4".
				params.put("reload",this.genreSpinner.getSelectedItemId()+"");
				params.put("DLFin",dateFin);
				params.put("DLDebut","1900-01-01");
			}

			searchZone.setVisibility(View.GONE);
			((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
			titleView.setText(this.genreSpinner.getSelectedItem().toString());
			showResults(true);
			contentController.search(params);
		}
	}

	//appel qd l'utilisateur appui sur le bouton home
	private void goHome(boolean animate)
	{
		// Does nothing when already home. Otherwise it empties pageStack and restores the home
		// header buttons; only the outgoing view is animated.
		if(viewFlipper.getDisplayedChild() != 0)
		{
			titleView.setText("Papier");
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(animate?AnimationUtils.slideOutTop():null);
			viewFlipper.setDisplayedChild(0);
			pageStack.clear();
			homeButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			importButton.setVisibility(View.GONE);
			showScanButton();
			searchToggleButton.setVisibility(View.VISIBLE);
		}
	}

	private void showResults(boolean animate)
	{
		// Already on results: the grid and stack are kept, so a new search simply replaces the
		// grid content. Otherwise the grid is cleared and the stack becomes [1].
		if(viewFlipper.getDisplayedChild() != 1)
		{
			if(pageStack.size()>0)
			{
			  pageStack.clear();
			}
			contentController.clear();
			viewFlipper.setInAnimation(animate?AnimationUtils.slideInTop():null);
			viewFlipper.setOutAnimation(animate?AnimationUtils.noAnimation():null);
			viewFlipper.setDisplayedChild(1);
			pageStack.add(1);
			homeButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			showScanButton();

			// The import button is shown on the results page only when the screen is not extra
			// large.
			if(!Main.isXLargeScreen())
			{
				importButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showScanButton()
	{
		// Only ever shows the button, never hides it, so callers can use it whatever the current
		// state.
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			scanButton.setVisibility(View.VISIBLE);
		}
	}

	private void loadHomePage()
	{
		// Hides the error layout that onError shows, so the reload button can restore the page.
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(ApiUrls.getApiUrl(getString(R.string.URL_buzzPapier)));
	}


	private void showSearchTitle(HashMap params)
	{
		// Only a searchTitle key changes the title; otherwise the caller's "Papier" stays. The
		// value is URL-decoded as UTF-8, e.g. "Top+BD" becomes "Top BD".
		if(params != null && params.containsKey("searchTitle"))
		{
			try
			{
				titleView.setText(URLDecoder.decode((String)params.get("searchTitle"),"UTF-8"));
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void setSearchMode(int searchMode)
	{
		// Repeating the current mode returns before the text is cleared. onTouch depends on this
		// because it fires for every touch event.
		if(searchMode == this.searchMode)
			return;

		this.searchMode = searchMode;
		this.searchBar.setText("");
		switch(this.searchMode)
		{
			// The chosen switch gets the dark colour and the other two get numeriqueColor. Title
			// and author modes show the text field and hide the genre spinner.
			case 1:
				this.searchBar.setHint("Recherche par titre");
				searchBar.setVisibility(View.VISIBLE);
				genreSpinner.setVisibility(View.GONE);
				titleSwitch.setBackgroundColor(Color.parseColor("#35373A"));
		        authorSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));
		        genreSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));
				break;
			case 2:
				this.searchBar.setHint("Recherche par auteur");
				searchBar.setVisibility(View.VISIBLE);
				genreSpinner.setVisibility(View.GONE);
				authorSwitch.setBackgroundColor(Color.parseColor("#35373A"));
		        titleSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));
		        genreSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));
				break;

			// Genre mode swaps the text field for the spinner and opens its list with
			// performClick. The keyboard is hidden since no typing is needed.
			case 3:
				searchBar.setVisibility(View.INVISIBLE);
				genreSpinner.setVisibility(View.VISIBLE);
				genreSpinner.setSelection(-1);
				genreSpinner.performClick();
				genreSwitch.setBackgroundColor(Color.parseColor("#35373A"));
		        titleSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));
		        authorSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));

				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				break;
		}
	}



	//implementation de LoadCallback, quand les news sont téléchargées on les affiche
	@Override
	public void onLoaded()
	{

		MettanLogger.logErrorWithTag("MT02", "news loaded (papier)");
		// Unregisters before loading so that later loads do not reach this tab again.
		NewsLoader.getInstance().removeListener(this);
		String url = NewsLoader.getInstance().getNews(1);
		webView.loadUrl(url);
	}


	@Override
	public void onReady()
	{

		// Posted to the web view's queue, so PapierRefreshRunnable runs after this callback
		// returns rather than inside it.
		webView.post(new PapierRefreshRunnable(this));

	}


	@Override
	public void onSelect(Serie serie)
	{
		homeButton.setVisibility(View.GONE);
		//il faut aussi précharger le détail
		detailController.showSerie(serie);
		viewFlipper.setInAnimation(AnimationUtils.slideInRightAlt());
		viewFlipper.setOutAnimation(AnimationUtils.slideOutLeftAlt());
		viewFlipper.setDisplayedChild(2);
		pageStack.add(2);

		backButton.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the header spacing while the back button is shown.
		homeButton.setVisibility(View.INVISIBLE);
		searchToggleButton.setVisibility(View.GONE);
		scanButton.setVisibility(View.INVISIBLE);
	}


	@Override
	public void openPage(String link)
	{
		titleView.setText("Papier");
		showResults(true);
		String query  = "";
		// Splits at the first '?'. Parameters come from the part before it, and the part after it
		// is used only for the title. Example: "x?searchTitle=Top" parses "x" and sets the title
		// "Top".
		int queryIndex = link.indexOf('?');
		if(queryIndex != -1 && queryIndex < link.length())
		{
			query = link.substring(queryIndex + 1, link.length());
			link  = link.substring(0, queryIndex);
		}

		HashMap params = AppUtils.parseQueryParams(link);

		showSearchTitle(AppUtils.parseQueryParams(query));

		contentController.searchGrid(params, false);
	}

	@Override
	public void loadUrl(String link)
	{
		if(titleView != null)
		{
			titleView.setText("Papier");
		}
		// Only home is flipped to results. From the sheet (child 2) the flipper stays where it is
		// while the grid is searched.
		if(viewFlipper.getDisplayedChild() == 0)
		{
			contentController.clear();
			viewFlipper.setInAnimation(AnimationUtils.slideInTop());
			viewFlipper.setOutAnimation(AnimationUtils.noAnimation());
			viewFlipper.setDisplayedChild(1);
			pageStack.clear();
			pageStack.add(1);
			homeButton.setVisibility(View.VISIBLE);
		}
		String query  = "";
		int queryIndex = link.indexOf('?');
		if(queryIndex != -1 && queryIndex < link.length())
		{
			query = link.substring(queryIndex + 1, link.length());
			link  = link.substring(0, queryIndex);
		}

		HashMap params = AppUtils.parseQueryParams(link);

		//on force la source numérique
		params.put("sourceTarget","bdBuzz");
		params.put("Numerique","012");
		if(!AppUtils.isBlank(AppSettings.getEncodedLogin()))
		{
			params.put("pkabo", AppSettings.getEncodedLogin());
		}

		showSearchTitle(AppUtils.parseQueryParams(query));

		contentController.searchWithUnit(params, true, null);
	}

	public void onRefresh()
	{


	}

	//libère la liste de résultats si elle n'est pas affichée
	public void freeMemory()
	{
		// Clears the grid only when it is not the displayed child, so visible results are kept.
		if(contentController != null && viewFlipper != null && viewFlipper.getDisplayedChild() != 1)
		{
			contentController.clear();
		}
	}


	@Override
	public String getLabel()
	{
		// Returns the encoded login as this view's label, whether or not it is blank.
		return AppSettings.getEncodedLogin();
	}

	//ajout du support du scanner
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//code de requête du scanner
		if(requestCode == IntentIntegrator.REQUEST_CODE && resultCode != 0)
		{
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if(scanResult != null)
			{
				this.showResults(true);
				//on force le mode persistant
				contentController.setPersistent(true);
				contentController.searchByIsbn(scanResult.getContents());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}





	@Override
	public void onBackPressed()
	{
		// With more than one entry, the top entry picks the animation: 2 slides sideways back from
		// the sheet, and anything else slides the results out upward.
		if(pageStack.size()>1)
		{
			if(((Integer) pageStack.get(pageStack.size() - 1)).intValue() == 2)
			{
				this.viewFlipper.setInAnimation(AnimationUtils.slideInLeftAlt());
				viewFlipper.setOutAnimation(AnimationUtils.slideOutRightAlt());
			}
			else
			{
          		this.viewFlipper.setInAnimation(null);
				this.viewFlipper.setOutAnimation(AnimationUtils.slideOutTop());
			}


			// Popping from a stack of at least two always leaves an entry. Example: [1,2] becomes
			// [1], so child 1 is shown.
			pageStack.remove(pageStack.size()-1);
			int page = 0;
			if(pageStack.size()>0)
			{
			  page = ((Integer) pageStack.get(pageStack.size() - 1)).intValue();
			}
			viewFlipper.setDisplayedChild(page);

			if(page == 0)
			{
			  	homeButton.setVisibility(View.GONE);
			  	backButton.setVisibility(View.GONE);
			  	importButton.setVisibility(View.GONE);
			  	showScanButton();
			}

		  	// Once back on a deeper page, home, scan and search toggle are shown and back is
		  	// hidden. On smaller screens, import is shown only while the grid is not displayed.
		  	homeButton.setVisibility(View.VISIBLE);
		  	backButton.setVisibility(View.GONE);
		  	showScanButton();
		  	searchToggleButton.setVisibility(View.VISIBLE);
			if(!Main.isXLargeScreen())
			{
				if(contentController.isGridShown())
				{
					importButton.setVisibility(View.GONE);
				}
				else
				{
					importButton.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{

                // With one entry or none: away from home it goes home with animation; already at
                // home the back press is passed to Main.
                if(viewFlipper.getDisplayedChild() != 0)
                {
                    goHome(true);
                }
                else
                {

                    Main.instance.onBackPressed();
                }


		}
	}

    @Override
    public boolean isOnline()
    {

        // Always reports false.
        return false;
    }


    @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.vitrinePaper_HeadScanButton:
			new IntentIntegrator(this).initiateScan();
			break;
		case R.id.vitrinePaper_HeadSearchButton:
			// Toggles the search zone between VISIBLE and GONE on each tap.
			searchZone.setVisibility(searchZone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.vitrinePaper_HeadImportButton:
			contentController.toggleFlag();
			break;
		case R.id.vitrinePaper_HeadHomeButton:
			goHome(true);
			break;
		case R.id.vitrinePaper_reloadButton:
			loadHomePage();
			break;
		case R.id.vitrinePaper_mainHeadBackButton:
			onBackPressed();
			break;
		case R.id.vitrinePaper_searchOkButton:
			search();
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		// The sheet is paused before the activity itself is destroyed.
		detailController.onPause();
		super.onDestroy();
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)//qd quelqu'un tape retour dans l'editbox
	{

		// Any editor action starts the search; Enter does so on key down only. Returning true
		// consumes it.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			search();
		}
		return true;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Every genre selection lands here. searchByStyle ignores it outside genre mode or on
		// entry 0.
		searchByStyle();
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any touch event on a switch selects its mode; repeats are absorbed by setSearchMode.
		// Returning false leaves the event to the button's own handling.
		switch(v.getId())
		{
			case R.id.vitrinePaper_searchSwitchAuteur:
				setSearchMode(2);
				break;
			case R.id.vitrinePaper_searchSwitchGenre:
				setSearchMode(3);
				break;
			case R.id.vitrinePaper_searchSwitchTitle:
				setSearchMode(1);
				break;
		}

		return false;
	}


	@Override
	public void reload()
	{


	}


	@Override
	public void navigateTo(String string)
	{


	}


	@Override
	public void onError(int httpResultCode)
	{

		// Shows the error layout and blanks the page. The HTTP code is not used. The reload
		// button's loadHomePage hides the error layout again.
		errorLayout.setVisibility(View.VISIBLE);
		webView.loadUrl("about:blank");


	}

	@Override
	public VitrineCallback findVitrine(String serieId)
	{
		// Returns this activity for any series id.
		return this;
	}

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onPasswordChecked(String password)
    {


    }

    @Override
    public boolean isLoggedIn()
    {

        return false;
    }
}
