package com.EvriTia.BdBuzz.vitrine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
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
import app.archive.AnimationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class Numerique.
 */
public class Numerique extends Activity implements BuzzView, ConfigurationListener, ReadyListener, LoadCallback, View.OnTouchListener, AdapterView.OnItemSelectedListener, VitrineCallback {
	
	/** The main flipper. */
	private ViewFlipper mainFlipper;
	
	/** The search flipper. */
	private ViewFlipper searchFlipper;
	
	/** The menu flipper. */
	private ViewFlipper menuFlipper;
	
	/** The main web view. */
	private WebView mainWebView;
	
	/** The search web view. */
	private WebView searchWebView;
	
	/** The genre web view. */
	private WebView genreWebView;
	
	/** The open out animation. */
	private Animation searchOpenOut;
	
	/** The close in animation. */
	private Animation searchCloseIn;
	
	/** The open in animation. */
	private Animation searchOpenIn;
	
	/** The close out animation. */
	private Animation searchCloseOut;
	
	/** The web client. */
	private BdBuzzWebViewClient webClient;
	
	/** The title view. */
	private TextView titleView;
	
	/** The menu button. */
	private Button menuButton;
	
	/** The home button. */
	private Button homeButton;
	
	/** The back button. */
	private Button backButton;
	
	/** The error layout. */
	private LinearLayout errorLayout;

	/** The list controller. */
	private ShowcaseView listController;
	
	/** The detail panel. */
	private SerieSheet detailPanel;
	
	/** The search bar. */
	private EditText searchBar;
	
	/** The search switch title author. */
	private Button titleAuthorSwitch;
	
	/** The search switch genre. */
	private Button genreSwitch;
	
	/** The genre spinner. */
	private Spinner genreSpinner;
	
	/** The search mode. */
	private int searchMode = -1;
	
	/** The search menu open. */
	private boolean searchMenuOpen = false;
	
	/** The genre menu open. */
	private boolean genreMenuOpen = false;
	
	/** The page stack. */
	private ArrayList pageStack;

	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vitrine_numerique);
		Main.numeriqueTab = this;
		
		// Setup custom fonts
		ActionButtonStyler styler = ActionButtonStyler.getInstance();
		
		// Setup search switches for XX-Large screens
		if (Main.isXXLargeScreen()) {
			genreSpinner = (Spinner) findViewById(R.id.vitrineNum_searchSpiner);
			titleAuthorSwitch = (Button) findViewById(R.id.vitrineNum_searchSwitchTitleAuthor);
			genreSwitch = (Button) findViewById(R.id.vitrineNum_searchSwitchGenre);
			titleAuthorSwitch.setOnTouchListener(this);
			genreSwitch.setOnTouchListener(this);
			styler.styleButton(genreSwitch);
			styler.styleButton(titleAuthorSwitch);
		}
		
		// Find and setup buttons with onClick listeners
		backButton = (Button) findViewById(R.id.vitrineNum_mainHeadBackButton);
		backButton.setOnClickListener(new BackClickListener(this));
		homeButton = (Button) findViewById(R.id.vitrineNum_mainHeadHomeButton);
		homeButton.setOnClickListener(new HeadClickListener(this));
		menuButton = (Button) findViewById(R.id.vitrineNum_mainHeadMenuButton);
		styler.attachPressFeedback(homeButton);
		styler.attachPressFeedback(menuButton);
		styler.attachPressFeedback(backButton);
		
		// Find and setup header title
		titleView = (TextView) findViewById(R.id.vitrineNum_mainHeadTitle);
		if (titleView != null) {
			titleView.setTypeface(styler.boldFont);
		}
		
		// Find and setup menu title with larger text
		TextView menuTitle1 = (TextView) findViewById(R.id.vitrineNum_Menu1Title);
		if (menuTitle1 != null) {
			menuTitle1.setTypeface(styler.defaultFont);
			menuTitle1.setTextSize(24.0F);
		}
		
		// Initialize main ViewFlipper for content area
		mainFlipper = (ViewFlipper) findViewById(R.id.vitrineNum_mainFlipper);
		
		// Setup search bar with keyboard action listener
		searchBar = (EditText) findViewById(R.id.vitrineNum_Menu1SearchBar);
		searchBar.setOnEditorActionListener(new SearchEditorActionListener(this));
		
		// Find error layout and setup reload button
		errorLayout = (LinearLayout) findViewById(R.id.vitrineNum_errorLayout);
		Button reloadButton = (Button) findViewById(R.id.vitrineNum_reloadButton);
		reloadButton.setOnClickListener(new NumeriqueResetClickListener(this));
		
		// Initialize menu flippers
		Button searchButton = this.menuButton;
		searchFlipper = (ViewFlipper) findViewById(R.id.vitrineNum_flipper);
		menuFlipper = (ViewFlipper) findViewById(R.id.vitrineNum_MenuFlip);
		Button backButton1 = (Button) findViewById(R.id.vitrineNum_Menu2Back);
		backButton1.setOnClickListener(new NumeriqueFilterClickListener(this));
		
		// Calculate panel width for search menu animations (250dp)
		int panelWidth = ScreenInfo.toPx(250);
		
		// Setup search go button
		Button searchButton1 = (Button) findViewById(R.id.vitrineNum_Menu1Go);
		ActionButtonStyler.getInstance().styleButton(searchButton1);
		searchButton1.setOnClickListener(new NumeriqueRefreshClickListener(this));
		
		// Create slide animations for search panel (350ms duration)
		this.searchOpenOut = new TranslateAnimation(0.0F, panelWidth, 0.0F, 0.0F);
		this.searchOpenOut.setDuration(350L);
		this.searchOpenOut.setFillAfter(true);
		this.searchCloseIn = new TranslateAnimation(panelWidth, 0.0F, 0.0F, 0.0F);
		this.searchCloseIn.setDuration(350L);
		this.searchCloseIn.setFillAfter(true);
		this.searchOpenIn = new TranslateAnimation(-panelWidth, 0.0F, 0.0F, 0.0F);
		this.searchOpenIn.setDuration(350L);
		this.searchCloseOut = new TranslateAnimation(0.0F, -panelWidth, 0.0F, 0.0F);
		this.searchCloseOut.setDuration(350L);
		
		// Setup phantom layout click listener
		LinearLayout phantomLayout = (LinearLayout) findViewById(R.id.vitrineNum_MenuPhantomLayout);
		phantomLayout.setOnClickListener(new NumeriqueSelectClickListener(this));
		
		// Setup menu button click listener
		searchButton.setOnClickListener(new NumeriqueSelectAllClickListener(this));
		
		// Setup main content WebView
		this.mainWebView = (WebView) findViewById(R.id.vitrineNum_mainWV);
		this.searchWebView = (WebView) findViewById(R.id.vitrineNum_Menu1WV);
		this.genreWebView = (WebView) findViewById(R.id.vitrineNum_Menu2WV);
		this.webClient = new BdBuzzWebViewClient(this, this);
		this.webClient.setBackLabel("Numérique");
		this.webClient.configureSettings(this.mainWebView);
		// The main view is set to open links externally, while the search and genre views below
		// keep them in place.
		this.webClient.setOpenExternally(true);
		JSInterface jsInterface = new JSInterface(this);
		jsInterface.setDelegate(this);
		// Only the main view gets the JavaScript bridge, under the name "bdbuzzApp". The search
		// and genre views are configured without it.
		this.mainWebView.addJavascriptInterface(jsInterface, "bdbuzzApp");
		this.mainWebView.setWebViewClient(this.webClient);
		this.mainWebView.setWebChromeClient(new WebChromeClient());
		// This needs errorLayout and mainWebView, which are both looked up above.
		loadMainPage();
		
		// Setup search filter WebView
		this.webClient = new BdBuzzWebViewClient(this, this);
		// From here on, webClient is the client shared by the search and genre views. loadSerie()
		// forwards to this client, not to the one attached to the main view.
		this.webClient.setBackLabel("Numérique");
		this.webClient.configureSettings(this.searchWebView);
		this.webClient.setOpenExternally(false);
		this.searchWebView.setWebViewClient(this.webClient);
		this.searchWebView.setWebChromeClient(new WebChromeClient());
		this.searchWebView.loadUrl(ApiUrls.getApiUrl("/NumeriqueList/listView.html"));
		
		// Setup genre filter WebView
		this.webClient.configureSettings(this.genreWebView);
		this.webClient.setOpenExternally(false);
		this.genreWebView.setWebViewClient(this.webClient);
		this.genreWebView.setWebChromeClient(new WebChromeClient());
		
		// Create and add showcase list view with orientation support
		Configuration config = getResources().getConfiguration();
		this.listController = new ShowcaseView(this, 1, config.orientation, this);
		// The add order fixes the indices the rest of the class relies on. The list becomes child
		// 1 and the detail panel child 2, after the home content at 0.
		this.mainFlipper.addView(this.listController.rootView);
		
		// Create and add detail panel
		this.detailPanel = new SerieSheet(this, Main.instance);
		this.mainFlipper.addView(this.detailPanel.rootLayout);
		
		// Initialize page navigation stack
		this.pageStack = new ArrayList();
		this.homeButton.setVisibility(View.GONE);
		this.backButton.setVisibility(View.GONE);
		
		// Setup genre spinner for XX-Large screens
		if (Main.isXXLargeScreen()) {
			ColoredSpinnerAdapter adapter = new ColoredSpinnerAdapter(
				this,
				R.layout.custom_spinner,
				this.getResources().getStringArray(R.array.Genre)
			);
			this.genreSpinner.setAdapter(adapter);
			this.genreSpinner.setOnItemSelectedListener(this);
			// The spinner's adapter and listener are set before the first mode switch, which
			// selects title/author search.
			this.setSearchMode(1);
		}
		
		// Register with the main activity
		Main.instance.addListener(this);
	}
	
	/**
	 * On back pressed.
	 */
	@Override
	public void onBackPressed() {
		if (this.genreMenuOpen) {
			this.toggleGenreMenu(false, true);
		} else if (this.searchMenuOpen) {
			this.toggleSearchMenu(false, true);
		} else {
			int lastPage;
			// The stack holds boxed flipper indices: 1 for the result list, 2 for the detail
			// panel. When the detail panel is on top, back returns straight to the home child 0
			// and empties the stack, skipping the list underneath.
			if (this.pageStack.size() > 0 && ((Integer) this.pageStack.get(this.pageStack.size() - 1)).intValue() == 2) {
				this.menuButton.setVisibility(View.VISIBLE);
				this.homeButton.setVisibility(View.GONE);
				this.backButton.setVisibility(View.GONE);
				this.mainFlipper.setInAnimation(AnimationUtils.slideInLeft());
				this.mainFlipper.setOutAnimation(AnimationUtils.slideOutRight());
				this.mainFlipper.setDisplayedChild(0);
				this.pageStack.clear();
			} else if (this.pageStack.size() > 1) {
				this.mainFlipper.setInAnimation(AnimationUtils.slideInLeft());
				this.mainFlipper.setOutAnimation(AnimationUtils.slideOutRight());
				this.menuButton.setVisibility(View.VISIBLE);
				this.homeButton.setVisibility(View.VISIBLE);
				this.backButton.setVisibility(View.GONE);
				this.pageStack.remove(this.pageStack.size() - 1);
				// The stack had at least two entries before this removal, so at least one remains
				// and the 0 fallback is never taken here.
				lastPage = this.pageStack.size() > 0 ? ((Integer) this.pageStack.get(this.pageStack.size() - 1)).intValue() : 0;
				this.mainFlipper.setDisplayedChild(lastPage);
			} else if (this.mainFlipper.getDisplayedChild() != 0) {
				this.mainFlipper.setInAnimation(null);
				this.mainFlipper.setOutAnimation(AnimationUtils.slideOutBottom());
				this.mainFlipper.setDisplayedChild(0);
				this.pageStack.clear();
			} else {
				Main.instance.onBackPressed();
			}
		}
		
	}
	
	/**
	 * Load main page.
	 */
	final void loadMainPage() {
		// Hiding the error layout and showing the web view first lets the reload button recover
		// from onLoadError.
		this.errorLayout.setVisibility(View.GONE);
		this.mainWebView.setVisibility(View.VISIBLE);
		String url = ApiUrls.getApiUrl(this.getString(R.string.URL_buzzNumeric));
		this.mainWebView.loadUrl(url);
	}
	
	/**
	 * Sets the search mode.
	 *
	 * @param mode the new search mode
	 */
	private void setSearchMode(int mode) {
		// The early return keeps the current text and spinner state when the same mode is chosen
		// again. searchMode starts at -1, so the first call always applies. This method touches
		// the switches and the spinner, which are only looked up on XX-large screens, so call it
		// only there.
		if (mode == searchMode) return;

		searchMode = mode;
		searchBar.setText("");
		switch (searchMode) {
			case 1:
				searchBar.setHint("Recherche par titre / auteur");
				searchBar.setVisibility(View.VISIBLE);
				genreSpinner.setVisibility(View.GONE);
				titleAuthorSwitch.setBackgroundColor(Color.parseColor("#35373A"));
				genreSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));
				break;

			case 3:
				searchBar.setVisibility(View.INVISIBLE);
				genreSpinner.setVisibility(View.VISIBLE);
				genreSpinner.setSelection(-1);
				// Mode 3 opens the genre dropdown right away and hides the keyboard, because the
				// text bar is not used in this mode.
				genreSpinner.performClick();
				genreSwitch.setBackgroundColor(Color.parseColor("#35373A"));
				titleAuthorSwitch.setBackgroundColor(getResources().getColor(R.color.numeriqueColor));
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				break;
		}
	}
	
	/**
	 * Sets the search menu visible.
	 *
	 * @param visible the new search menu visible
	 * @param animate whether to animate the change
	 */
	private void toggleSearchMenu(boolean visible, boolean animate) {
		// Both branches do nothing when the menu is already in the requested state, so repeated
		// calls keep the flipper where it is.
		if (visible && !searchMenuOpen) {
			searchMenuOpen = true;
			if (animate) {
				searchFlipper.setOutAnimation(searchOpenOut);
				searchFlipper.setInAnimation(searchOpenIn);
			} else {
				searchFlipper.setOutAnimation(null);
				searchFlipper.setInAnimation(null);
			}
			searchFlipper.setDisplayedChild(1);
		} else if (!visible && searchMenuOpen) {
			searchMenuOpen = false;
			if (animate) {
				searchFlipper.setOutAnimation(searchCloseOut);
				searchFlipper.setInAnimation(searchCloseIn);
			} else {
				searchFlipper.setOutAnimation(null);
				searchFlipper.setInAnimation(null);
			}
			searchFlipper.setDisplayedChild(0);
		}
	}
	
	/**
	 * Sets the genre menu visible.
	 *
	 * @param visible the new genre menu visible
	 * @param animate whether to animate the change
	 */
	final void toggleGenreMenu(boolean visible, boolean animate) {
		if (visible && !genreMenuOpen) {
			genreMenuOpen = true;
			if (animate) {
				menuFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
				menuFlipper.setInAnimation(AnimationUtils.slideInRight());
			} else {
				menuFlipper.setOutAnimation(null);
				menuFlipper.setInAnimation(null);
			}
			menuFlipper.setDisplayedChild(1);
		} else if (!visible && genreMenuOpen) {
			genreMenuOpen = false;
			if (animate) {
				menuFlipper.setOutAnimation(AnimationUtils.slideOutRight());
				menuFlipper.setInAnimation(AnimationUtils.slideInLeft());
			} else {
				menuFlipper.setOutAnimation(null);
				menuFlipper.setInAnimation(null);
			}
			menuFlipper.setDisplayedChild(0);
		}
	}
	
	/**
	 * Detail.
	 *
	 * @param data the data
	 */
	public void loadSerie(String data) {
		this.webClient.loadSerie(data);
	}
	
	/**
	 * Openbd.
	 *
	 * @param url the url
	 */
	@Override
	public void navigateTo(String url) {}

	/**
	 * Loads a page in the genre web view and opens the genre menu.
	 *
	 * @param url the url
	 */
	@Override
	public void onPasswordChecked(String url) {
		WebView activeWebView = this.genreWebView;
		activeWebView.loadUrl(url);
		this.toggleGenreMenu(true, true);
	}
	
	/**
	 * Posts the ready handling to the main web view.
	 */
	@Override
	public void onReady() {
		// Posting to the view runs the ready handling on the UI thread, whichever thread calls
		// onReady.
		mainWebView.post(new NumeriqueUpdateRunnable(this));
	}
	
	/**
	 * Does nothing.
	 */
	@Override
	public void reload() {}
	
	/**
	 * Search.
	 *
	 * @param query the query
	 */
	@Override
	public void openPage(String query) {
		if (this.titleView != null) {
			this.titleView.setText("Numérique");
		}
		
		this.toggleSearchMenu(false, true);
		// The list is only brought in from home (child 0). From the detail panel, the results are
		// reloaded behind it and the panel stays visible.
		if (this.mainFlipper.getDisplayedChild() == 0) {
			this.listController.clear();
			this.mainFlipper.setInAnimation(AnimationUtils.slideInBottom());
			this.mainFlipper.setOutAnimation(AnimationUtils.noAnimation());
			this.mainFlipper.setDisplayedChild(1);
			this.pageStack.clear();
			this.pageStack.add(1);
			this.homeButton.setVisibility(View.VISIBLE);
		}
		
		// Separate URL query parameters
		String queryParams = "";
		// Splits "a=1&b=2?searchTitle=Foo%20Bar" into the search part "a=1&b=2" and the extra part
		// "searchTitle=Foo%20Bar". Only the search part is sent to the list. The extra part only
		// feeds the title.
		int queryIndex = query.indexOf('?');
		if ((queryIndex != -1) && (queryIndex < query.length())) {
			queryParams = query.substring(queryIndex + 1, query.length());
			query = query.substring(0, queryIndex);
		}
		
		// Parse search parameters into hash map which gets passed onto ShowcaseView
		HashMap searchParams = AppUtils.parseQueryParams(query);
		searchParams.put("sourceTarget", "bdBuzz");
		searchParams.put("Numerique", "012");
		
		// Parse query parameters into hash map and use it to update window title, if needed
		HashMap queryParamsMap = AppUtils.parseQueryParams(queryParams);
		this.applySearchTitle(queryParamsMap);
		
		// Update ShowcaseView with the search parameters
		this.listController.searchGrid(searchParams, true);
	}
	
	/**
	 * Unit search.
	 *
	 * @param query the query
	 */
	@Override
	public void loadUrl(String query) {
		if (this.titleView != null) {
			this.titleView.setText("Numérique");
		}
		
		this.toggleSearchMenu(false, true);
		if (this.mainFlipper.getDisplayedChild() == 0) {
			this.listController.clear();
			this.mainFlipper.setInAnimation(AnimationUtils.slideInBottom());
			this.mainFlipper.setOutAnimation(AnimationUtils.noAnimation());
			this.mainFlipper.setDisplayedChild(1);
			this.pageStack.clear();
			this.pageStack.add(1);
			this.homeButton.setVisibility(View.VISIBLE);
		}
		
		// Separate URL query parameters
		String queryParams = "";
		int queryIndex = query.indexOf('?');
		if ((queryIndex != -1) && (queryIndex < query.length())) {
			queryParams = query.substring(queryIndex + 1, query.length());
			query = query.substring(0, queryIndex);
		}
		
		// Parse search parameters into hash map which gets passed onto ShowcaseView
		HashMap searchParams = AppUtils.parseQueryParams(query);
		searchParams.put("sourceTarget", "bdBuzz");
		searchParams.put("Numerique", "012");
		// The account parameter is added only for a non-blank login. Otherwise the unit search
		// runs without it.
		String accountNo = AppSettings.getEncodedLogin();
		if (!AppUtils.isBlank(accountNo)) {
			searchParams.put("pkabo", accountNo);
		}
		
		// Parse query parameters into hash map and use it to update window title, if needed
		HashMap queryParamsMap = AppUtils.parseQueryParams(queryParams);
		this.applySearchTitle(queryParamsMap);
		
		// Update ShowcaseView with the search parameters
		this.listController.searchWithUnit(searchParams, true, null);
	}
	
	/**
	 * Filtered search.
	 *
	 * @return always false
	 */
	@Override
	public boolean isLoggedIn() {
		return false;
	}
	
	/**
	 * Show detail.
	 *
	 * @param serie the serie
	 */
	@Override
	public void onSelect(Serie serie) {
		this.menuButton.setVisibility(View.GONE);
		this.homeButton.setVisibility(View.GONE);
		this.backButton.setVisibility(View.VISIBLE);
		this.detailPanel.showSerie(serie);
		this.mainFlipper.setInAnimation(AnimationUtils.slideInRight());
		this.mainFlipper.setOutAnimation(AnimationUtils.slideOutLeft());
		this.mainFlipper.setDisplayedChild(2);
		// Detail is pushed on top of any list entry, which lets back recognise it as the top of
		// the stack.
		this.pageStack.add(2);
	}
	
	/**
	 * Shows the error layout and blanks the main web view.
	 *
	 * @param errorCode the error code
	 */
	@Override
	public void onError(int errorCode) {
		this.errorLayout.setVisibility(View.VISIBLE);
		// The main view is blanked so the failed page is not left behind the error layout.
		this.mainWebView.loadUrl("about:blank");
	}
	
	/**
	 * Apply search title.
	 *
	 * @param params the params
	 */
	private void applySearchTitle(HashMap params) {
		if ((params != null) && params.containsKey("searchTitle")) {
			try {
				if (this.titleView != null) {
					// URLDecoder also turns '+' into a space, so "Foo+Bar" is shown as "Foo Bar".
					// UTF-8 is always supported, so the catch below is not reached for the
					// encoding name.
					String searchTitle = URLDecoder.decode((String) params.get("searchTitle"), "UTF-8");
					this.titleView.setText(searchTitle);
				}
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Gets the callback.
	 *
	 * @param webView the web view
	 * @return the callback
	 */
	@Override
	public VitrineCallback findVitrine(String webView) {
		// The same callback is returned for every web view name.
		return this;
	}
	
	/**
	 * Should auto connect.
	 *
	 * @return always true
	 */
	@Override
	public boolean isOnline() {
		return true;
	}
	
	/**
	 * Gets the user id.
	 *
	 * @return the encoded login
	 */
	@Override
	public String getLabel() {
		return AppSettings.getEncodedLogin();
	}
	
	/**
	 * Called when the news is loaded.
	 */
	@Override
	public void onLoaded() {
		MettanLogger.logErrorWithTag("MT02", "news loaded (num)");
		// The listener is removed before loading, so a later news load does not reload the main
		// view again.
		NewsLoader.getInstance().removeListener(this);
		String query = NewsLoader.getInstance().getNews(2);
		this.mainWebView.loadUrl(query);
	}
	
	/**
	 * Applies a configuration change to the list and the detail panel.
	 *
	 * @param config the configuration
	 */
	@Override
	public void onTabConfigurationChanged(Configuration config) {
		if (this.listController != null) {
			// Columns follow the new orientation every time, but the list is only redrawn while it
			// is the displayed child.
			this.listController.setColumns(config.orientation);
			if (this.mainFlipper.getDisplayedChild() == 1) {
				this.listController.refreshList();
			}
		}
		
		// The detail panel only relayouts while it is on screen.
		if ((this.detailPanel != null) && (this.mainFlipper.getDisplayedChild() == 2)) {
			this.detailPanel.onOrientationChanged(config);
		}
		
	}
	
	/**
	 * Does nothing.
	 *
	 * @param data the data
	 */
	@Override
	public void showMessage(String data) {}
	
	/**
	 * Releases the detail panel.
	 */
	@Override
	protected void onDestroy() {
		// The detail panel gets its pause call before the activity is torn down.
		this.detailPanel.onPause();
		super.onDestroy();
	}
	
	/**
	 * Does nothing.
	 *
	 * @param parent The adapter view in which the item disappeared.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {}
	
	/**
	 * Reset activity to home state.
	 */
	static void resetToHome(Numerique numerique) {
		if (numerique.titleView != null) {
			numerique.titleView.setText("Numérique");
		}
		
		// Only the result list returns to home. From the detail panel, only the title and the home
		// button change.
		if (numerique.mainFlipper.getDisplayedChild() == 1) {
			numerique.mainFlipper.setInAnimation(null);
			numerique.mainFlipper.setOutAnimation(AnimationUtils.slideOutBottom());
			numerique.mainFlipper.setDisplayedChild(0);
			numerique.pageStack.clear();
		}
		
		numerique.homeButton.setVisibility(View.GONE);
	}
	
	/**
	 * Perform search.
	 */
	static void submitSearch(Numerique numerique) {
		InputMethodManager inputManager = (InputMethodManager) numerique.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(numerique.searchBar.getWindowToken(), 0);
		// The keyboard is hidden and the search is logged even for a blank query. A blank query
		// then changes nothing else.
		String query = numerique.searchBar.getText().toString().trim();
		
		// Track the search for analytics
		AnalyticsTracker.getInstance().logSearch(query, "showcase_numerique", "");
		
		if (numerique.searchMenuOpen) {
			numerique.toggleSearchMenu(false, true);
		}
		
		if (!AppUtils.isBlank(query)) {
			HashMap searchParams = new HashMap();
			searchParams.put("Titre", query);
			searchParams.put("sourceTarget", "bdBuzz");
			searchParams.put("Numerique", "012");
			
			// Update window title
			if (numerique.titleView != null) {
				numerique.titleView.setText("Numérique");
			}
			
			// Check if window is already showing results
			if (numerique.mainFlipper.getDisplayedChild() != 1) {
				numerique.listController.clear();
				numerique.mainFlipper.setInAnimation(AnimationUtils.slideInBottom());
				numerique.mainFlipper.setOutAnimation(AnimationUtils.noAnimation());
				numerique.mainFlipper.setDisplayedChild(1);
				numerique.pageStack.clear();
				numerique.pageStack.add(1);
				numerique.menuButton.setVisibility(View.VISIBLE);
				numerique.homeButton.setVisibility(View.VISIBLE);
				numerique.backButton.setVisibility(View.GONE);
			}
			
			// Update ShowcaseView with the search parameters
			numerique.listController.searchGrid(searchParams, true);
		}
		
	}
	
	/**
	 * Opens or closes the search menu with animation.
	 *
	 * @param numerique the activity
	 * @param visible the new search menu visible
	 */
	static void setSearchMenuOpen(Numerique numerique, boolean visible) {
		numerique.toggleSearchMenu(visible, true);
	}
	
	/**
	 * Registers the activity with the news loader once the buzz view is ready.
	 *
	 * @param numerique the activity
	 */
	static void onBuzzReady(Numerique numerique) {
		MettanLogger.logErrorWithTag("MT02", "buzz Ready (num)");
		NewsLoader.getInstance().addListener(numerique);
		NewsLoader.getInstance().startLoading(numerique);
	}
	
	/**
	 * On touch.
	 *
	 * @param v the touched view
	 * @param event the motion event
	 * @return always false
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.vitrineNum_searchSwitchGenre:
				setSearchMode(3);
				break;
			case R.id.vitrineNum_searchSwitchTitleAuthor:
				setSearchMode(1);
				break;
		}
		// onTouch fires for every motion event of a press, so setSearchMode runs several times per
		// tap. Its same-mode guard keeps the text from being cleared and the dropdown from
		// reopening. Returning false lets normal touch handling continue.
		v.performClick();
		return false;
	}
	
	/**
	 * On item selected.
	 *
	 * @param parent the parent
	 * @param view the view
	 * @param position the position
	 * @param id the id
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Position 0 of the genre list never starts a search. Selection callbacks also fire
		// outside mode 3 and are ignored there.
		if (this.searchMode == 3 && genreSpinner.getSelectedItemPosition() > 0) {
			HashMap searchParams = new HashMap();
			// The displayed genre label is the key into Papier.styleIds, so labels in
			// R.array.Genre must match those keys.
			searchParams.put("Style", Papier.styleIds.get(genreSpinner.getSelectedItem().toString()));
			searchParams.put("sourcetarget", "bdBuzz");
			searchParams.put("Numerique", "012");
			
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.searchBar.getWindowToken(), 0);
			
			if (this.titleView != null) {
				this.titleView.setText(genreSpinner.getSelectedItem().toString());
			}
			
			if (this.mainFlipper.getDisplayedChild() == 0) {
				this.listController.clear();
				this.mainFlipper.setInAnimation(AnimationUtils.slideInBottom());
				this.mainFlipper.setOutAnimation(AnimationUtils.noAnimation());
				this.mainFlipper.setDisplayedChild(1);
				this.pageStack.clear();
				this.pageStack.add(1);
				this.homeButton.setVisibility(View.VISIBLE);
			}
			
			this.listController.search(searchParams);
		}
		
	}
	
}
