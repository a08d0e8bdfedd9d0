/*
 * Activity that displays an album page by page. onCreate loads the album either from encrypted
 * descripteur.xml and conteneur.xml files (type 1) or from a NumeriqueDatabase, builds a
 * PlayerConfig and PageAdapter for the MettanPlayer view, and may offer to resume at a saved
 * bookmark. The adapter, player selection, seek bar and title track one index, with reversed
 * reading showing the highest index as page 1. Leaving with back can mark the album read in shared
 * preferences, and both back and destroy release the adapters and close the database.
 */
package com.EvriTia.BdBuzz.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.NumeriqueDatabase;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.XmlElementMapHandler;
import com.EvriTia.BdBuzz.XmlFeedReader;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.util.AppContextHolder;

import app.archive.AnimationUtils;
import app.ui.dialog.ErrorDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class Player extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerMarker 
{

	/**
	 * Only set here, by setReloadFlag; being static, it outlives this activity instance.
	 */
	static boolean reloadRequested;

	MettanPlayer pagePlayer;
	/**
	 * Static, so onDestroy nulls it to let go of this activity's layout.
	 */
	private static RelativeLayout menuLayout;
	TextView titleView;
	SeekBar seekBar;
	/**
	 * Last value reported by onProgressChanged; onStopTrackingTouch jumps to it.
	 */
	private int seekProgress;

	private PageAdapter pageAdapter;
	private CellAdapter pageLoader;
	
	/**
	 * Boxed so null can mean nothing was loaded; onCreate turns null into 0 and finishes.
	 */
	Integer pageCount;
	private String titlePrefix;
	private int orientation;

	private String albumId, serieId;
	private boolean encrypted;
	boolean reverseReading;
	/**
	 * Page records from conteneur.xml in display order after any reversal; null for database
	 * albums.
	 */
	private ArrayList containerEntries;
	
	private int pageType;
	private PlayerOptions resourceHolder;

	// La base de donnee.
	private NumeriqueDatabase database = null;
	private boolean playTypeAvailable = false;
	
	// Nombre d'images gardees en memoire.
	private int availableImageCount = 1;

	private int consultation; 
	
	// Variables de marque page
	private File bookmarkFile;
	/**
	 * Saved adapter index, 0 when the file is absent or unreadable; in reversed reading it is
	 * still an index, not the page number shown.
	 */
	int bookmarkPage = 0;
	
	/**
	 * resumeChecked true stops onBackPressed from marking the album read; statsSent limits
	 * sendStats to one send per activity.
	 */
	private boolean resumeChecked = false, statsSent = false;
	

	/**
	 * Reads the album directory named by prefsAlbumId; a null directory returns early and leaves
	 * pageCount null, so onCreate finishes the player. Both XML files are decrypted with ALBUM_KEY
	 * and parsed by XmlFeedReader, and only the first descripteur record is used.
	 */
	private void loadBookFiles(String prefsAlbumId) throws FileNotFoundException
	{
		File directory = StorageUtils.getStorageFile(this,"BdBuzz/numerique/" + prefsAlbumId);
		if(directory==null) return;

		// Pas de bookmark pour la collection "EX".
		if(!prefsAlbumId.equals("EX"))
			// Recuperation du marque page s'il existe.
			loadBookmark(directory);

		// conteneur.xml is reversed in whichever of the two branches comes second, since
		// reverseReading is set in the descripteur.xml one.
		for(File f : directory.listFiles())
		{
			if(f.getName().equals("descripteur.xml"))
			{
				MettanLogger.logDebug("descripteur.xml");
				// Parsing du contenu du descripteur.xml
				byte[] content = AnimationUtils.decryptFile(PageAdapter.ALBUM_KEY, f);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
				XmlFeedReader xmlFR = new XmlFeedReader(inputStream, 5);
				ArrayList descripteur = xmlFR.parseResults();
				if(descripteur==null)
					continue;
				HashMap map = (HashMap) descripteur.get(0);

				// A title of bdBuzz gives the prefix "bdBuzz - Page ", so pageLabel shows "bdBuzz
				// - Page 3 sur 10"; a missing title gives an empty prefix.
				if((titlePrefix = (String) StorageUtils.getMapValue(map,"title"))==null)
					titlePrefix = "";
				else
					titlePrefix += " - Page ";
				
				if(	map.containsKey("encryption")&&
					map.get("encryption").equals("1"))
					encrypted = true;
				else
					encrypted = false;

				reverseReading = (map.containsKey("lectureInverse") && map.get("lectureInverse").equals("1"));
				if(reverseReading && containerEntries != null)
					Collections.reverse(containerEntries);
				
				// When sizeFlag is 3, the reading-mode buttons stay hidden whatever the descriptor
				// says.
				if(MettanTabActivity.sizeFlag != 3)
					if(map.containsKey("playTypeAvailable") && map.get("playTypeAvailable").equals("1"))
						playTypeAvailable = true;
				
				descripteur.clear();
			} else 
			if(f.getName().equals("conteneur.xml"))
			{
				//Parsing du contenu du conteneur.xml
				MettanLogger.logDebug("conteneur.xml");
				byte[] content = AnimationUtils.decryptFile(PageAdapter.ALBUM_KEY, f);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
				XmlFeedReader xmlFR = new XmlFeedReader(inputStream, 5);

				// A null result makes the size call below throw; onCreate catches it, pageCount
				// stays null and the player finishes.
				containerEntries = xmlFR.parseResults();
				if(reverseReading)
				{
					Collections.reverse(containerEntries);
				}
				pageCount = containerEntries.size();
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);

		resourceHolder = new PlayerOptions(this);
		// Applies the saved trim option before any page adapter exists.
		BitmapMargins.setCalibrated(resourceHolder.isTrimMargin());
		
		String playerAlbumId = getIntent().getStringExtra("dirname");
		albumId = getIntent().getStringExtra("idAlbum");
		serieId = getIntent().getStringExtra("idSerie");
		// Defaults to 1. A value of 2 is sent as "a" in the stats and lets markAsRead remove the
		// album from DownloadRegistry when aboAutoDelete is set.
		consultation = getIntent().getIntExtra("conso", 1);
		
		// 1 reads the album from its XML files; any other value, including the default -1, opens a
		// NumeriqueDatabase.
		pageType = getIntent().getIntExtra("type", -1);

		// Nombre de pages gardees en memoire
		if(MettanTabActivity.maxMemory>(30*1000*1000))
		{
			if(pageType == 1)
			{
				availableImageCount = 2;
				if(MettanTabActivity.sdkVersion > 10)
				{
					Main main = Main.instance;
				}
			} else 
				availableImageCount = 3;
		}

		MettanLogger.logErrorWithTag("heap", "imgNbAvailable : " + availableImageCount);
		
		if(MettanTabActivity.sdkVersion > 10)
		{
			ActivityManager activityManager = (ActivityManager) Main.instance.getSystemService(Context.ACTIVITY_SERVICE);
			MettanLogger.logErrorWithTag("heap", "basic : " + activityManager.getMemoryClass() + " largest : " + activityManager.getLargeMemoryClass());
			MettanLogger.logErrorWithTag("heap", "test : " + Runtime.getRuntime().maxMemory());
		}
		
		titleView = (TextView) findViewById(R.id.PlayerMenuTitle);

		if(pageType == 1)
		{
			try 
			{
				loadBookFiles(playerAlbumId);
			} catch(IOException f)
			{
				f.printStackTrace();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			containerEntries = null;
			titlePrefix = " - Page ";
			database = new NumeriqueDatabase(playerAlbumId, this);
			File bookFile = StorageUtils.getStorageFile(this,"BdBuzz/numerique/" + playerAlbumId);
			if(bookFile!=null&&bookFile.exists()) loadBookmark(bookFile);
			// A database that did not open goes back at once; pageCount stays null, so the check
			// below also finishes the activity.
			if(!database.database.isOpen())
			{
				onBackPressed();
			} else
				try
				{
					Cursor cursor = database.query("Pages", null, null, null);
					this.pageCount = cursor.getCount();
					cursor.close();
				} catch(SQLiteException e)
				{
					e.printStackTrace();
					Toast.makeText(this,
							"Le fichier BD est corrompu, veuillez essayer de le supprimer puis de le télécharger à nouveau",
							Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
		}

		// An album that could not be loaded opens with no pages, and the player closes.
		if(pageCount == null)
		{
			pageCount = 0;
			containerEntries = new ArrayList();
			finish();
		}

		pagePlayer = (MettanPlayer) findViewById(R.id.MettanPlayer);
		menuLayout = (RelativeLayout) findViewById(R.id.PlayerMenu);
		//Bouton de fermeture.
		((Button)findViewById(R.id.PlayerCloseBut)).setOnClickListener(new BackClickListener(this));
		menuLayout.setOnClickListener(this);

		//Boutons de controle.
		Button PlayerLectureLibre = (Button) findViewById(R.id.PlayerLectureLibre);
		if(PlayerLectureLibre != null)
		{
			Button PlayerLectureParCase = (Button) findViewById(R.id.PlayerLectureParCase);
			Button PlayerLectureAuto = (Button) findViewById(R.id.PlayerLectureAuto);

			PlayerLectureLibre.setVisibility(View.GONE);
			PlayerLectureParCase.setVisibility(View.GONE);
			PlayerLectureAuto.setVisibility(View.GONE);

			if(playTypeAvailable)
			{
				setupButton(PlayerLectureLibre, 2);
				setupButton(PlayerLectureParCase, 2);
			} else
			{
				((LinearLayout) findViewById(R.id.PlayerButtonLayout)).setVisibility(View.GONE);
			}
		}

		//Bouton menu options.
		((Button) findViewById(R.id.PlayerOptionsBut)).setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.PlayerSeekBar);
		// With 10 pages the bar runs from 0 to 9, the same indexes as the adapter.
		seekBar.setMax(pageCount-1);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(this);

		pagePlayer.setControlsLayout(menuLayout);

		LinearLayout leftBorder = (LinearLayout) findViewById(R.id.PlayerBorderLeft);
		LinearLayout rightBorder = (LinearLayout) findViewById(R.id.PlayerBorderRight);
		LinearLayout topBorder = (LinearLayout) findViewById(R.id.PlayerBorderTop);
		LinearLayout bottomBorder = (LinearLayout) findViewById(R.id.PlayerBorderBottom);

		pagePlayer.setSideLayouts(leftBorder, rightBorder, topBorder, bottomBorder);

		PlayerConfig playerConfig = new PlayerConfig(this, containerEntries, playerAlbumId, encrypted,
				null, 0, database, reverseReading);

		pagePlayer.playerState = playerConfig;
		pagePlayer.setPlayer(this);

		orientation = getResources().getConfiguration().orientation;

		// Type 1 pages come from containerEntries inside playerConfig, so only the database form
		// passes pageCount.
		if(pageType==1)
			pageAdapter = new PageAdapter(playerConfig, orientation, availableImageCount);
		else
			pageAdapter = new PageAdapter(playerConfig, orientation, pageCount, availableImageCount);

		pagePlayer.setMode(orientation);
		pagePlayer.setPageAdapter(pageAdapter);
		pagePlayer.setOnItemSelectedListener(
				new SpinnerSelectionListener(this));
		pagePlayer.setAdapter(pageAdapter);

		// Reversed reading starts at the highest index, which pageLabel shows as page 1.
		int startingIndex = reverseReading?pageCount-1:0;

		try {
			pageAdapter.setActualIndex(startingIndex);
			pagePlayer.setSelection(startingIndex);
			seekBar.setProgress(startingIndex);
			titleView.setText(pageLabel(startingIndex));
		} catch(Exception e)
		{
			e.printStackTrace();
		}

		// Recuperation du bookmark.

		if(playerAlbumId==null||playerAlbumId.compareTo("EX")==0)
		{
			resumeChecked = true;
		}else
		{
			resumeChecked = false;

			// Index 0 is the first page in normal reading, so there is nothing to resume.
			if(bookmarkPage==0)
				return;

			// En lecture inverse, la derniere position correspond a la premiere page.
			if(reverseReading&&bookmarkPage==(pageCount-1))
				return;

			int bookmarkToShow;

			// Converts the index to the page number the reader sees: with 10 pages, index 4 shows
			// page 5 normally and page 6 reversed.
			if(!reverseReading)
				bookmarkToShow = bookmarkPage+1;
			else
				bookmarkToShow = pageCount - bookmarkPage;

			Dialog resume = new ErrorDialog(
					this, 
					"Voulez-vous reprendre votre lecture à la dernière page lue ? ", 
					"(Page : "+bookmarkToShow+" )", new PlayerStateListener(this));
			resume.requestWindowFeature(Window.FEATURE_NO_TITLE);
			resume.show();
		}

	}

	/**
	 * With prefix "bdBuzz - Page " and 10 pages, index 2 gives "bdBuzz - Page 3 sur 10" normally
	 * and "bdBuzz - Page 8 sur 10" reversed.
	 */
	final String pageLabel(int index)
	{
		if(!reverseReading)
			return titlePrefix + (index+1) + " sur " + pageCount;
		else
			return titlePrefix + (pageCount-index) + " sur " + pageCount;
	}


	/**
	 * Points bookmarkFile at <dir>/bookMark and creates it empty when missing, so saveBookmark has
	 * a file to write. An existing file is parsed as <bm>n</bm>, and a non-numeric value resets
	 * bookmarkPage to 0.
	 */
	private void loadBookmark(File parentFile) 
	{
		MettanLogger.logDebug("loadBookMark");
		bookmarkFile = new File(parentFile,"bookMark");
		if(!bookmarkFile.exists())
		{
			try 
			{
				boolean creation = bookmarkFile.createNewFile();
				MettanLogger.logDebug("Creation du truc : " + creation);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			MettanLogger.logDebug("il existe");

			XmlElementMapHandler xmlMapHandler = new XmlElementMapHandler();
			try {
				InputStream is = new FileInputStream(bookmarkFile);
				Xml.parse(is, Xml.Encoding.UTF_8, xmlMapHandler);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			HashMap map = xmlMapHandler.getResult();
			if(map!=null&&map.containsKey("bm"))
			{
				MettanLogger.logDebug("J'ai parse bm");
				try 
				{
					bookmarkPage = Integer.parseInt((String)map.get("bm"));
					MettanLogger.logDebug("bm : "+bookmarkPage);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					MettanLogger.logDebug("car je get : '" + (String)map.get("bm") + "'");
					bookmarkPage = 0;
				}
			}
		}
	}

	/**
	 * Keeps each series' read state as JSON under mtsState_<serieId>. The album id maps to "1" and
	 * KNeedToMaj holds the album marked last, for example {"42":"1","KNeedToMaj":"42"}. A stored
	 * string that does not parse is replaced by an empty object.
	 */
	private void markAsRead()
	{
		// Marque l'album comme lu dans l'etat de la serie.
		Context context = AppContextHolder.getInstance().getContext();
		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferenceReadedManagerKey),
				Context.MODE_PRIVATE);
		String state = preferences.getString("mtsState_" + serieId, "{}");
		JSONObject readedState;
		try
		{
			readedState = new JSONObject(state);
		} catch (JSONException e)
		{
			e.printStackTrace();
			readedState = new JSONObject();
		}
		SharedPreferences.Editor editor = preferences.edit();
		try
		{
			readedState.put(albumId, "1");
			readedState.put("KNeedToMaj", albumId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		editor.putString("mtsState_" + serieId, readedState.toString());
		editor.commit();

		// Suppression s'il s'agit d'un téléchargé
		if(consultation==2&&AppSettings.aboAutoDelete)
		{
			DownloadRegistry.getInstance().removeByName(albumId);
		}
	}

	/**
	 * A touchTimer still in the NEW state is started and then interrupted, so both branches leave
	 * it started and interrupted before the reference is dropped.
	 */
	@Override
	protected void onDestroy() 
	{
		// Arret du thread du lecteur.
		MettanPlayer player = pagePlayer;
		if(player.touchTimer.getState()!=Thread.State.NEW)
			player.touchTimer.interrupt();
		else
		{
			player.touchTimer.start();
			player.touchTimer.interrupt();
		}
		player.touchTimer = null;
		pagePlayer.release();
		pagePlayer = null;
		menuLayout = null;

		// The same cleanup runs in onBackPressed, which nulls these fields, so each one is
		// null-checked here.
		if(containerEntries!=null)
			containerEntries.clear();
		containerEntries = null;
		
		if(pageAdapter!=null)
			pageAdapter.clearPages();
		pageAdapter = null;
		
		if(pageLoader!=null)
			pageLoader.release();
		pageLoader = null;
		
		if(database!=null)
		{
			if(database.database!=null&&database.database.isOpen())
				database.database.close();
			database.database = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		AppContextHolder.getInstance().setContext(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.PlayerMenu :
		{
			// A menu in any other state, such as INVISIBLE, is left unchanged.
			if(menuLayout.getVisibility()==View.GONE)
				menuLayout.setVisibility(View.VISIBLE);
			else if (menuLayout.getVisibility()==View.VISIBLE)
				menuLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.PlayerLectureLibre :
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			pagePlayer.switchMode(0);
			break;
		}
		case R.id.PlayerLectureAuto :
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			pagePlayer.switchMode(2);
			break;
		}
		case R.id.PlayerLectureParCase : 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			pagePlayer.switchMode(1);
			break;
		}
		case R.id.PlayerOptionsBut : 
		{
			Dialog optionDialog = new PlayerOptionsDialog(this, resourceHolder, this);
			optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			optionDialog.show();
			break;
		}
		}
	}

	/**
	 * Counts pages read from the current index, or from pageCount minus the index when reversed.
	 * With 30 pages reversed, index 6 counts 24 and sends. After one send, statsSent blocks
	 * further sends.
	 */
	static void sendStats(Player player, int currentPage)
	{
		// Envoi unique des statistiques de lecture apres 24 pages lues.
		if(	!player.statsSent)
		{
			int pagesRead = player.reverseReading ? player.pageCount - currentPage : currentPage;

			if(pagesRead>=24)
			{
				Date dateSeen = new Date(); 
				Bundle trame = new Bundle();
				
				trame.putInt("v", 4);
				trame.putString("sy", "a");
				trame.putString("ia", player.albumId);
				trame.putString("iu", AppSettings.getUserId());
				trame.putLong("d", dateSeen.getTime());
				trame.putString("cons", player.consultation==2?"a":"n");
				// The login goes into the bundle only as an MD5 hash.
				trame.putString("nu", AnimationUtils.md5(AppSettings.getEncodedLogin()));

				AnalyticsTracker.getInstance().logAlbumRead(trame);
				player.statsSent = true;
			}
		}
	}
	
	/**
	 * A zero width with weight 100/buttonNumber gives each button an equal share of the row, for
	 * example 50 each for 2 buttons. The buttons are separated by a right margin of
	 * ScreenInfo.toPx(1).
	 */
	private void setupButton(Button button, int buttonNumber)
	{
		LinearLayout.LayoutParams buttonParams = 
			new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 100f/buttonNumber);
		buttonParams.setMargins(0, 0,ScreenInfo.toPx(1),0);
		button.setLayoutParams(buttonParams);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Marks the album read when the reader is within 4 pages of its end. With 30 pages, normal
	 * reading needs index 26 or more; reversed reading needs index 4 or less.
	 */
	@Override
	public void onBackPressed()
	{
		if(	pageType==1&&
			albumId!=null&&
			serieId!=null&&
			!resumeChecked)
		{
			boolean readed = false;
			int index = pagePlayer.getSelectedItemPosition();
			int count = pagePlayer.getCount();

			// Lecture normale
			if(!reverseReading)
			{
				index+=4;
				if(index>=count)
					readed = true;
			} else
				// Lecture inverse
			{
				index-=4;
				if(index<=0)
					readed = true;
			}

			// Marquer comme lu
			if(readed)
			{
				markAsRead();
			}
		} 

		// Resources are released and nulled here, so the null checks in onDestroy skip them later.
		if(pagePlayer!=null)
			pagePlayer.release();
		if(containerEntries!=null)
			containerEntries.clear();
		containerEntries = null;
		if(pageAdapter!=null)
			pageAdapter.clearPages();
		pageAdapter = null;

		if(pageLoader!=null)
			pageLoader.release();
		pageLoader = null;
		
		if(database!=null)
		{
			if(database.database!=null&&database.database.isOpen())
				database.database.close();
			database.database = null;
		}
		database = null;
		super.onBackPressed();
	}

	/**
	 * pageLoader is only set here, and is released on back or destroy.
	 */
	public void setAdapters(PageAdapter pageAdapter, CellAdapter cellAdapter)
	{
		this.pageAdapter = pageAdapter;
		this.pageLoader = cellAdapter;
	}

	/**
	 * Moves the adapter, player and seek bar to one index. setProgress also fires
	 * onProgressChanged when the value changes, which updates the title. Exceptions are only
	 * logged.
	 */
	static void selectPage(Player player, int selection) 
	{
		try {
			player.pageAdapter.setActualIndex(selection);
			player.pagePlayer.setSelection(selection);
			player.pageAdapter.notifyDataSetChanged();
			player.seekBar.setProgress(selection);
		} catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites the file with <bm>index</bm>, the form loadBookmark parses back; in reversed
	 * reading it stores the adapter index.
	 */
	static void saveBookmark(Player player, int actualPos) 
	{
		AppUtils.writeText(player.bookmarkFile, "<bm>"+actualPos+"</bm>");
	}

	/**
	 * Applies the position only when the thumb is released; while dragging, onProgressChanged
	 * updates just the title.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		try {
			pageAdapter.setActualIndex(seekProgress);
			pagePlayer.setSelection(seekProgress);
			pageAdapter.notifyDataSetChanged();
			seekBar.setProgress(seekProgress);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		seekProgress = progress;
		titleView.setText(pageLabel(progress));
	}

	/**
	 * Only a real orientation change switches the player mode and the adapter; the screen size is
	 * refreshed unless ScreenInfo already recorded the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(orientation != newConfig.orientation)
		{
			if(!ScreenInfo.orientationChanged)
			{
				ScreenInfo.refreshScreenSize();
			}
			orientation = newConfig.orientation;
			pagePlayer.setMode(orientation);

			pageAdapter.setOrientation(orientation);
			pageAdapter.notifyDataSetChanged();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// pageAdapter is null after onBackPressed or onDestroy, so focus then does nothing.
		if(hasFocus&&pageAdapter!=null)
		{
			pagePlayer.getSelectedItemPosition();
			pageAdapter.updateBounds();
		}
	}

	public void setReloadFlag() 
	{
		reloadRequested = true;
	}

	/**
	 * Reapplies the trim-margin setting from resourceHolder to BitmapMargins and redraws the
	 * pages.
	 */
	public void refresh()
	{
		BitmapMargins.setCalibrated(resourceHolder.isTrimMargin());
		if(pageAdapter!=null)
			pageAdapter.notifyDataSetChanged();
	}

}
