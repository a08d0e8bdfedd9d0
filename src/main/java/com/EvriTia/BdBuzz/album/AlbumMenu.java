/*
 * Builds a popup action menu for one album and carries out the chosen action on the local
 * database, the download folder and the share intents. The constructor picks the entries from the
 * album's flags, AppSettings and the source value, then builds a full-screen layout with a head
 * image and a column of buttons, each tagged with a MenuItem2 that holds its label and numeric id,
 * and exposes the layout as menuView. Taps on the background or on a button come back to onClick,
 * which switches on that id. Most branches end by calling onMenuClosed, onMenuCompleted or
 * onLeavePage on the AlbumMenuListener, while the wishlist-removal and album-deletion branches
 * refresh Main's collection tab and close the detail dialog instead. Following or unfollowing a
 * series runs a SubscriptionTask that replies through the SubscriptionCallback handler.
 */
package com.EvriTia.BdBuzz.album;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AlbumMenuDialog;
import com.EvriTia.BdBuzz.AlbumStore;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.ItemSelectListener;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.StorageUtils;
import com.EvriTia.BdBuzz.auth.BdMeHelper;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.FestivalManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlbumMenu implements OnClickListener{
	
	/**
	 * Album that every action reads, and that several branches update in place so the caller's
	 * object matches the database.
	 */
	private Album album;
	/**
	 * MenuItem2 entries in display order, filled once by the constructor; one button is built per
	 * entry.
	 */
	private ArrayList items;
	Context context;
	/**
	 * Root view the caller attaches; onClick compares the clicked view to it by identity to detect
	 * a tap outside the list.
	 */
	public View menuView;
	AlbumMenuListener callback;
	/**
	 * Value 3 selects the shorter wishlist-edit list, and also skips the second removeDownloaded
	 * call when a file is deleted.
	 */
	private int source;
	
	public AlbumMenu(Context pContext, Album pAlbum, AlbumMenuListener pCallback, int pSource)
	{
		album = pAlbum;
		context = pContext;
		callback = pCallback;
		source = pSource;
		
		//Mode édition de la wishlist
		if(source == 3)
		{
			items = new ArrayList();
			// In this list the file entry depends on the DownloadRegistry, whereas the other list
			// asks AlbumCollection.isDownloaded.
			if(DownloadRegistry.getInstance().contains(album.albumId))
				items.add(new MenuItem2(this, "Supprimer le fichier", 4308));
			if(album.hasSerieId()) items.add(new MenuItem2(this, "Ne plus suivre la série", 4313));
			else items.add(new MenuItem2(this, "Suivre la série", 4303));
			
			// Share entries are left out on extra-large screens, in both lists.
			if(!Main.isXLargeScreen())
			{
				items.add(new MenuItem2(this, "Partager sur facebook", 4306));
				items.add(new MenuItem2(this, "Twitter cet album", 4305));
				items.add(new MenuItem2(this, "Envoyer par mail", 4307));
			}
		}
		else
		{		
			items = new ArrayList();
		
			MettanLogger.logError("screen SW : "+Main.getQualityLabel());
		
			MettanLogger.logError("type album : "+album.type);
		
			// compareTo == 0 is an exact, case-sensitive match, so only the type "numerique"
			// counts here. An album that is neither deletable nor wished gets neither of these two
			// entries.
			if((album.isPaper && AppSettings.enablePaperGestion) || (album.type != null && album.type.compareTo("numerique") == 0)){
				items.add(new MenuItem2(this, "Supprimer l'album", 4309));
			}
			else if(album.wished){items.add(new MenuItem2(this, "Enlever de la wishlist", 4314));}
			
			// Adding to the collection is offered only for a non-paper album that came from a map
			// or is wishlisted, and only while paper management is on.
			if(!album.isPaper && AppSettings.enablePaperGestion && (album.isFromMap() || album.wishlisted))
			{
				items.add(new MenuItem2(this, "Ajouter à la collection", 4301));
			}
			
			if(!album.wished && album.isFromMap()) items.add(new MenuItem2(this, "Ajouter à la wishlist", 4302));
			
			if(album.isDigital && AlbumCollection.isDownloaded(album.albumId))
			{
				items.add(new MenuItem2(this, "Supprimer le fichier", 4308));
			}
			
			// A lent paper album gets the return and mail-to-borrower entries, an unlent one gets
			// the lend entry; with paper management off none of the three appear.
			if(album.isPaper && !AppUtils.isBlank(album.lentTo) && AppSettings.enablePaperGestion)
			{
				items.add(new MenuItem2(this, "Album rendu", 4311));
				items.add(new MenuItem2(this, "Mail à l'emprunteur", 4312));
			}
			else if(album.isPaper && AppSettings.enablePaperGestion)
			{
				items.add(new MenuItem2(this, "Prêter l'album", 4310));
			}
			
			if(album.hasSerieId()) items.add(new MenuItem2(this, "Ne plus suivre la série", 4313));
			else items.add(new MenuItem2(this, "Suivre la série", 4303));
			items.add(new MenuItem2(this, "Voir la série", 4304));
			
			if(!Main.isXLargeScreen())
			{
				items.add(new MenuItem2(this, "Partager sur facebook", 4306));
				items.add(new MenuItem2(this, "Twitter cet album", 4305));
				items.add(new MenuItem2(this, "Envoyer par mail", 4307));
			}
		}
		
		
		// Height the list may use: the shorter screen side on extra-large screens, the longer side
		// otherwise, minus toPx(64) for the area above the menu.
		int hMenu = Main.isXLargeScreen() ? ScreenInfo.shorterSide : ScreenInfo.longerSide;
		hMenu-=ScreenInfo.toPx(64);
			
		RelativeLayout bgContainer = new RelativeLayout(context);
		bgContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The full-screen background takes clicks so that a tap outside the list reaches onClick
		// and closes the menu.
		bgContainer.setOnClickListener(this);
		
		ImageView nubs = new ImageView(context);
		RelativeLayout.LayoutParams nubsParams = new RelativeLayout.LayoutParams(ScreenInfo.toPx(25), ScreenInfo.toPx(15));
		nubsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		nubsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		nubsParams.setMargins(0, ScreenInfo.toPx(1),ScreenInfo.toPx(30), 0);
		nubs.setLayoutParams(nubsParams);
		// The id lets the list be placed BELOW this head image through the rule further down.
		nubs.setId(4201);
		nubs.setImageResource(R.drawable.popup_head1);
		bgContainer.addView(nubs);
		
		int buttonHeight = ScreenInfo.toPx(30);
		// Each entry is toPx(30) high, so for example 10 entries need 10 × toPx(30); the
		// ScrollView is used only when that exceeds hMenu.
		int menuHeight = buttonHeight * items.size();
	    LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams listLayoutParams;
		
		// the list scrolls when it is taller than the available height
		if(menuHeight > hMenu)
		{
		    ScrollView menuScroll = new ScrollView(context);
		    menuScroll.setScrollbarFadingEnabled(false);
			// Here the ScrollView is capped at hMenu and carries the background, while the inner
			// column keeps its full menuHeight so it can scroll.
			listLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, hMenu);
			listLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			listLayoutParams.addRule(RelativeLayout.BELOW, 4201);
			listLayoutParams.setMargins(0, 0, ScreenInfo.toPx(10), 0);
			menuScroll.setLayoutParams(listLayoutParams);
			menuScroll.setBackgroundResource(R.drawable.popupbackground1);
			menu.setLayoutParams(new RelativeLayout.LayoutParams(ScreenInfo.toPx(200), menuHeight));
			menuScroll.addView(menu);
			bgContainer.addView(menuScroll);
		}
		else
		{
			listLayoutParams = new RelativeLayout.LayoutParams(ScreenInfo.toPx(200), menuHeight);
			listLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			listLayoutParams.addRule(RelativeLayout.BELOW, 4201);
			listLayoutParams.setMargins(0, 0, ScreenInfo.toPx(10), 0);
			menu.setLayoutParams(listLayoutParams);
			menu.setBackgroundResource(R.drawable.popupbackground1);
			bgContainer.addView(menu);
		}
		
		for(int i = 0; i < items.size(); i++)
		{
			MenuItem2 item = (MenuItem2) items.get(i);
			Button button = (Button)View.inflate(context, R.layout.album_actionmenubutton, null);
			button.setText(item.label);
			button.setTypeface(ActionButtonStyler.getInstance().defaultFont);
			button.setTextSize(20);
			// The tag carries the MenuItem2 so onClick can read its id; views without a tag are
			// ignored there.
			button.setTag(item);
			button.setOnClickListener(this);
			button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonHeight));
			menu.addView(button);	
		}
		
		menuView = bgContainer;
	}
	
	@SuppressWarnings("static-access")
	public void onClick(View arg) {
		// A background tap closes the menu; any other view without a MenuItem2 tag is ignored.
		if(arg == menuView)	{callback.onMenuClosed(); return;}
		else if(arg.getTag() == null) return;
		
		switch(((MenuItem2)arg.getTag()).id)
		{
			case 4310: // prêter l'album
				// Nothing is lent here: the menu closes and the callback is asked to go home.
				callback.onMenuClosed();
				callback.onHomeRequested();
			break;
			case 4312: // mail à l'emprunteur
				callback.onMenuClosed();
				ContentResolver cr = context.getContentResolver();
				// Looks the borrower up by exact display name; only the first matching contact and
				// its first email are used.
				Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{String.valueOf(album.lentTo)}, "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC ");
				String email = "";
				
				if (cursor.moveToFirst())
			    {
			        String contactId = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts._ID ));
			        
			        Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
			        
			        if (emailCur.moveToFirst()) email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			        emailCur.close();
			    }
				cursor.close();
				
				
				// If no contact or no email was found, email stays empty and the chooser still
				// opens with an empty recipient.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
				intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.EmailObject));
				intent.putExtra(Intent.EXTRA_TEXT, "Je t'avais prêté cette BD : \n"+album.getNormalizedTitle()+"\n"+album.getNormalizedSerieTitle()+"\nTome "+album.volume+"\n\nMerci ! \n\nEnvoyé depuis BdBuzz");
				context.startActivity(Intent.createChooser(intent,"Envoyer un e-mail"));
			break;
			case 4311: // album rendu
				Date date = new Date();
				// One timestamp is written to both the row and the album object so they agree.
				String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
				ContentValues updateData = new ContentValues();
				updateData.put("pretA", "");
				updateData.put("dateEdited", formattedDate);
				album.lentTo="";
				album.editedDate = formattedDate;
				
				// The row is matched by rowId; clearing pretA marks the album as returned.
				BuzzDatabase.updateRows("Album", updateData, "id="+album.rowId, null);
				
				AlbumCollection.addAlbum(album, 42);
				// The loan counter is updated after the album is re-added with the returned state.
				AlbumCollection.updateLoanCount(false);
				
				callback.onMenuCompleted();
			break;
			case 4301: // ajouter à la collection
				showFormatDialog();
				
			break;
			case 4302:
				addToWishlist();
				break;
			case 4305:
				shareOnTwitter();
				break;
			case 4306:
				shareOnFacebook();
				break;
			case 4307:
				shareByEmail();
				break;
			case 4304:
				callback.onLeavePage();
				break;
			case 4303: // suivre la série
				 toggleFollow(1);
				break;
			case 4313: // ne plus suivre la série
				 toggleFollow(2);
				break;
			case 4308: // supprimer le fichier
				
				File folder = null;
				
				// In festival mode deletion is refused and only the blocked message is shown, but
				// the callback still completes.
				if(FestivalManager.getInstance().isFestivalMode())
				{
					FestivalManager.getInstance().showBlockedMessage();
				}
				else
				{
					// If the download registry does not handle the removal, the album's folder
					// under /BdBuzz/numerique/ is deleted directly and the album is marked as not
					// downloaded.
					if(!DownloadRegistry.getInstance().removeByName(album.albumId))
					{
						if(FestivalManager.getInstance().isFestivalMode())
						{
							FestivalManager.getInstance().showBlockedMessage();
						}
						//the download registry did not remove it, the folder is deleted directly
						else
						{
							if(album.albumId != null)
							folder = StorageUtils.getStorageDir(context, "/BdBuzz/numerique/"+album.albumId);

							if(folder != null && folder.exists())
							{
								AppUtils.deleteRecursive(folder);
								AlbumCollection.removeDownloaded(album.albumId);
							}
							
						}
					}
				
					// Listeners registered for event 8000 get the series id so views of that
					// series can refresh.
					ListenerRegistry.getInstance().notifyWith(8000, album.serieId);
					if(source != 3)
						AlbumCollection.removeDownloaded(album.albumId);
				}
				
				callback.onMenuCompleted();
				
				return;
			case 4314: // enlever de la wishlist
				String[][] remCondition2 =
				{
					{"id",""+album.rowId},
				};
				
				String[][] remCondition3 =
				{
					{"id",""+album.rowId},
				};
				
				// Reads pathToExtrait before any row change, because the row may be deleted below.
				Cursor wishCursor = BuzzDatabase.queryTableOrdered("Album", remCondition3, null, new String[]{"pathToExtrait"});
				String linkCover = null;
				
				if (wishCursor.moveToFirst()) linkCover = wishCursor.getString(0);
				wishCursor.close();
				
				
				if(linkCover != null && linkCover.compareTo("") != 0)
				{
					// A non-empty value is appended to an XML list in the app-private
					// BdBuzz/System/deleteSyncId file; the whole file is rewritten from the parsed
					// list each time, and htmlEncode escapes each item.
					File file = new File(context.getDir("BdBuzz", Context.MODE_PRIVATE), "System");
					if(!file.exists()) file.mkdirs();
					file = new File(file, "deleteSyncId");
					
					ArrayList<String> wishSyncIds = AppUtils.parseXmlFile(file);
					if(wishSyncIds == null)
						wishSyncIds = new ArrayList();
					
					wishSyncIds.add(linkCover);
					
					
					try {
						FileWriter fWriter = new FileWriter(file, false);
						fWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>");
						
						for(int i = 0; i < wishSyncIds.size(); i++)
						{
							fWriter.write("<item>"+TextUtils.htmlEncode(wishSyncIds.get(i))+"</item>");
						}
						
				    	fWriter.write("</items>");
				    	fWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				
				// A wishlist-only album has its row deleted; a paper album keeps its row, clearing
				// only souhaite, and is re-added to the collection.
				if(album.isPaper == false)
				{
					BuzzDatabase.deleteRows("Album", remCondition2[0]);
				}
				else
				{

					ContentValues content = new ContentValues();
					content.put("souhaite", "0");//Enlever de la wishlist
					
					album.wishlisted = false;
					album.wished = false;
					
					Date date2 = new Date();
					String formattedDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date2);
					content.put("dateEdited", formattedDate2);
					// This update matches rows by idAlbum, whereas the delete above matches by row
					// id.
					BuzzDatabase.updateRows("Album", content, "idAlbum="+album.albumId, null);
					AlbumCollection.addAlbum(album, 1);
				}
				
				// In both cases the wish count is lowered and the collection view refreshed before
				// the detail dialog closes.
				AlbumCollection.decrementWish(album);
				Main.instance.collectionTab.refreshContent();
				Main.instance.closeDetailDialog();
				return;
			case 4309: // supprimer l'album

				
				String[][] remCondition =
				{
					{"id",""+album.rowId},
				};
				String[][] remCondition1 =
				{
					{"id",""+album.rowId},
				};
				
				// Same pathToExtrait lookup and deleteSyncId append as in the wishlist removal,
				// done before the row is deleted.
				Cursor deleteCursor = BuzzDatabase.queryTableOrdered("Album", remCondition1, null, new String[]{"pathToExtrait"});
				String linkPreview = null;
				
				
				if (deleteCursor.moveToFirst()) linkPreview = deleteCursor.getString(0);
				deleteCursor.close();
				
				
				if(linkPreview != null && linkPreview.compareTo("") != 0)
				{
					File file = new File(context.getDir("BdBuzz", Context.MODE_PRIVATE), "System");
					if(!file.exists()) file.mkdirs();
					file = new File(file, "deleteSyncId");
					
					ArrayList<String> deleteSyncIds = AppUtils.parseXmlFile(file);
					
					if(deleteSyncIds == null) deleteSyncIds = new ArrayList<String>();
					
					
					deleteSyncIds.add(linkPreview);
					
					
					try {
						FileWriter fWriter = new FileWriter(file, false);
						fWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>");
						
						for(int i = 0; i < deleteSyncIds.size(); i++)
						{
							fWriter.write("<item>"+TextUtils.htmlEncode(deleteSyncIds.get(i))+"</item>");
						}
						
						fWriter.write("</items>");
				    	fWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				
				
				// The album row is deleted first, so the series count below no longer includes it.
				BuzzDatabase.deleteRows("Album", remCondition[0]);
				
				String results[][] = new String[1][2];
				if(album.serieId != null && album.serieId.length() > 0)
				{
					results[0][0] = "idSerie"; results[0][1] = album.serieId;
						
					// Recounts the rows left with this idSerie and stores that in Serie.nbAlbum;
					// for example a series with 3 albums stored before the delete gets 2. An album
					// without a series id skips this step.
					Cursor res = BuzzDatabase.queryTableOrdered("Album",results, null, new String []{"id"});
					int numAlbum = res.getCount();
					res.close();
					
					ContentValues values = new ContentValues();
					values.put("nbAlbum", numAlbum);
			
					BuzzDatabase.updateRows("Serie", values, "idSerie="+album.serieId, null);
				}
				
				
				AlbumCollection.removeAlbum(album);
				Main.instance.collectionTab.refreshContent();
				Main.instance.closeDetailDialog();
				
				return;
			
		}
		
	}
    
    /**
     * pAction is 1 to follow and 2 to unfollow at both call sites. The request is sent only if
     * checkLoggedIn passes and the user is logged in or subscribed; otherwise no callback is
     * called and the menu stays open.
     */
    private void toggleFollow(int pAction)
    {
		boolean canAdvance = AppSettings.checkLoggedIn(context);
	    if(!canAdvance) return;
	   
	    if(BdMeHelper.getInstance().isLoggedIn() || BdMeHelper.getInstance().isSubscribed())
	    	fetchSeries(pAction);
	}
    
    private void fetchSeries(int pAction)
    {
    	// Without a series id no task starts and no callback is called.
    	if(album.serieId != null)
    	{
	    	SubscriptionTask taskFollow = new SubscriptionTask(new SubscriptionCallback(this), pAction, album.serieId); 
	    	taskFollow.startWithProgress("Veuillez patienter...", context);	
    	}
    }
    
	/**
	 * Handler that receives the SubscriptionTask result and closes the menu whatever the outcome.
	 */
	class SubscriptionCallback extends Handler
	{
		AlbumMenu parent;
		
		public SubscriptionCallback(AlbumMenu pParent)
		{
			parent = pParent;
		}
		
		// SubscriptionTask sends 0 when done and -1 on failure.
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0) taskComplete(null, msg.what, 0);
			else taskFailed(null, msg.what, 0);
		}
		
		public void taskComplete(Object pResult, int pResultCode, int tag) 
		{
			callback.onMenuCompleted();
		}

		/**
		 * Both outcomes complete the menu first; code 200 shows the "already added" toast, any
		 * other code shows the generic error.
		 */
		public void taskFailed(Object pResult, int pResultCode, int tag) 
		{
			callback.onMenuCompleted();
			
			if(pResultCode == 200) Toast.makeText(context, "Les albums de cette série ont déjà été ajoutés à votre compte", Toast.LENGTH_SHORT).show();
			
			else Toast.makeText(context, "Une erreur est survenue, veuillez réessayer", Toast.LENGTH_SHORT).show();
		}
    }
	
	public void showFormatDialog()
	{
		//without the format choice, the album is added as paper
		if(AppSettings.paperOrNumeric == false)
		{
			markAsOwned("Papier");
			return;
		}
		
		// These labels must match exactly the strings markAsOwned compares.
		final ArrayList<String> formats = new ArrayList<String>();
		formats.add("Papier");
		formats.add("Numérique");
		AlbumMenuDialog paperOrDigitalMenu = new AlbumMenuDialog(context, formats, new ItemSelectListener() {
						
			public void onItemSelected(String pChoice) {
				markAsOwned(pChoice);
				
			}
							
		});
		paperOrDigitalMenu.show();

	}
	
	public void addToWishlist()
	{
		// The event is logged before the store saves the album with code 6, and the callback
		// completes right after the save call returns.
		AnalyticsTracker.getInstance().logAddToWishlist(this.album);
		
		AlbumStore store = new AlbumStore();
		store.saveAlbum(album.getSourceMap(), 6);
		
		callback.onMenuCompleted();
	}
	
	public void shareOnFacebook()
	{
		// The shared link is the site's share page for this album id; the quote is series, title
		// and summary.
		ShareLinkContent content = new ShareLinkContent.Builder()
		.setContentUrl(Uri.parse(ApiUrls.getSiteUrl("/shareAlbum.php?album=" + album.albumId)))
		.setQuote(album.getNormalizedSerieTitle()+" - "+album.getNormalizedTitle() + "\n\n" + album.summary)
		.build();
		
		// The dialog needs an activity, so Main.instance is used rather than the stored context.
		ShareDialog dialog = new ShareDialog (Main.instance);
		dialog.show(content, ShareDialog.Mode.AUTOMATIC);
		
		callback.onMenuClosed();
	}
	
	public void shareByEmail()
	{
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
        String title = album.getNormalizedTitle()+" - "+album.getNormalizedSerieTitle(); 
        i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		
        // The plain HTML text is converted with Html.fromHtml; from Android N on, the legacy-mode
        // variant is used, since the one-argument form is deprecated there.
        String contentTxt = "<html>"+title+" (tome "+album.volume+") : "+ApiUrls.getSiteUrl("/shareAlbum.php?album=" + album.albumId)+"<br></html>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(contentTxt, Html.FROM_HTML_MODE_LEGACY));
        }else {
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(contentTxt));
        }
		context.startActivity(Intent.createChooser(i, "Email:"));
		
		callback.onMenuClosed();
	}
	
	public void shareOnTwitter()
	{
		// The whole text, link included, is URL-encoded in UTF-8 into the tweet intent's text
		// parameter; the menu closes whether or not the encoding succeeded.
		String tweetUrl = album.getNormalizedSerieTitle()+" - "+album.getNormalizedTitle()+" : "+ApiUrls.getSiteUrl("/shareAlbum.php?album=" + album.albumId);
		try
		{
			tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetUrl, "UTF-8");
			
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(tweetUrl));
			Main.instance.startActivity(intent);
			
		}
		catch (UnsupportedEncodingException e) 
		{
				e.printStackTrace();
		} 
		
		callback.onMenuClosed();
		
	}
	
	public void markAsOwned(String pFormat)
	{
		AnalyticsTracker.getInstance().logAddToCollection(this.album);
		
		//USER HAS THE ALBUM IN WISHLIST, WE NEED TO EDIT IT LOCALLY//
		if(album.wished) 
		{
			ContentValues values = new ContentValues();
			values.put("possede", "1");
			values.put("souhaite", "0");
			
			album.owned = true;
			album.wishlisted = false;
			album.wished = false;
			
			if(pFormat.equals("Papier"))
			{
				values.put("type", "papier");
				album.type = "papier";
			}
			else 
			{
				values.put("type", "numerique");
				album.type = "numerique";
			}
			
			Date date = new Date();
			String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
			values.put("dateEdited", formattedDate);
			BuzzDatabase.updateRows("Album", values, "idAlbum="+album.albumId, null);
			
			AlbumCollection.addAlbum(album, 1);
		}
		else //otherwise the album is saved through the album store
		{
			AlbumStore store = new AlbumStore();
			
			// Only "Papier" and "Numérique" reach a store save. Any other label saves
			// nothing in this branch.
			if(pFormat.equals("Papier"))
			{
				store.saveAlbum(album.getSourceMap(), 1);
			}
			else if(pFormat.equals("Numérique"))
			{
				store.saveAlbum(album.getSourceMap(), 2);
			}
		}
		// Null-checked since markAsOwned is public and may also run from the dialog listener.
		if(callback != null) callback.onMenuCompleted();
	}
}
