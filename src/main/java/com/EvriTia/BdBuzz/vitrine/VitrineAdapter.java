/*
 * Shows albums as rows of one to three cells, with the cells per row chosen from screen size and
 * the column setting. getCount turns the album count into a row count; getView inflates a row
 * layout and builds one view holder per cell slot; bindCell fills each slot from the album at row
 * times cells-per-row plus the slot offset. Cell views carry their Album as tag, so the single
 * onClick routes each tap to opening the album, the wishlist or format menus, or the buy flow. The
 * buy flow adds the album to the cart directly, after a location check, or as a free download.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.EvriTia.BdBuzz.AlbumSyncHandler;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.CollectionItem;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.NumeriqueDatabase;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.ReceiptRequestThread;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.cart.Cart;
import com.EvriTia.BdBuzz.cart.CartItem;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.album.AlbumMenu;
import app.ui.dialog.ErrorDialog;
import app.ui.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class VitrineAdapter extends BaseVitrineAdapter implements View.OnClickListener {
	
	Context context;

	/**
	 * Albums in display order; getView and onClick cast entries to Album, so the list must hold
	 * only Album objects.
	 */
	private ArrayList items;
	/**
	 * Column setting from the constructor's fourth argument or from setMode; only the value 2
	 * widens the row in columnCount.
	 */
	private int columns;
	/**
	 * Colour scheme and action mode (1, 2 or 3), which also picks the collection-button highlight
	 * and what its tap does.
	 */
	private int displayMode;
	
	/**
	 * The third argument is stored in displayMode and the fourth in columns.
	 */
	public VitrineAdapter(Context context, ArrayList items, int mode, int displayMode) {
		super();
		
		this.context = context;
		this.items = items;
		this.displayMode = mode;
		this.columns = displayMode;
	}	

	/**
	 * Builds a cart entry with quantity 1 from the album's titles and its volume as text (volume 3
	 * becomes "3"), then confirms with a short toast; id, paperRef and price come from the checks
	 * in onClick.
	 */
	final void addToCart(int id, String paperRef, double price, String url, String ebookRef, Album album) {
		Cart.addSecond(new CartItem(id, paperRef, price, url, album.getNormalizedTitle(), album.getNormalizedSerieTitle(), ""+album.volume, ebookRef, 1));
		Toast.makeText(context, "Album ajouté au panier", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Time of the last accepted toggle in milliseconds; it starts at 0, so the first toggle always
	 * passes.
	 */
	private long lastClickTime;
	
	/**
	 * Flips the import flag read by bindCell; a call at t=1300 after one accepted at t=1000 is
	 * ignored.
	 */
	@Override
	public void toggle() {
	    long clickTime = System.currentTimeMillis();
	    // ignore toggles closer than 500 ms to the previous one
	    if((lastClickTime + 500) < clickTime){
	        lastClickTime=clickTime;
	        if (!enabled) {
				enabled = true;
			}
	        else {
				enabled = false;
			}
	        // Makes the visible rows rebind so the import overlay follows the new flag.
	        notifyDataSetChanged();
	    }
	}
	
	/**
	 * Fills one cell slot from an album; loadFromDb runs first so the ownership and wishlist flags
	 * read below are current. The album goes into the tags of the root, add and download buttons,
	 * where onClick reads it back.
	 */
	private void bindCell(AlbumViewHolder holder, Album album) {
		
		album.loadFromDb();
		
		holder.rootLayout.setTag(album);
		holder.addButton.setTag(album);
		holder.downloadButton.setTag(album);
		String strurl = album.getCoverUrl(0);
		// The cover is reloaded only when its URL differs from the one kept in the badge's tag, so
		// rebinding a recycled cell to the same album keeps its bitmap; the bitmap is cleared
		// first so the previous album's cover does not linger while loading.
		if (holder.coverBadge.getTag() == null || strurl.compareTo((String)holder.coverBadge.getTag()) != 0) {
			MettanLogger.logInfoWithTag("MT02", "load img : "+strurl);
			holder.coverBadge.setTag(strurl);
        	holder.coverBadge.setImageBitmap(null);
    		// Multi-column cells ask for the larger size (toPx of 135 and 90), single-column cells
    		// the smaller one (toPx of 90 and 60).
    		Main.appState.loadCoverForSerie(strurl, context, holder.coverBadge, columnCount() > 1 ? ScreenInfo.toPx(135) : ScreenInfo.toPx(90), columnCount() > 1 ? ScreenInfo.toPx(90) : ScreenInfo.toPx(60), strurl, album.isDigitalAvailable() ? 1 : 2, columnCount() == 1 ? 1 : 2);
	    }
		
		holder.titleText.setText(album.getNormalizedTitle());
		holder.authorText.setText(album.getNormalizedSerieTitle());
		
		if(album.isDigitalAvailable() == true) {
			String ebookId = album.albumId;
			
		    // -1 means price unknown; it stays so when the database is not loaded, the row is
		    // missing or prix fails to parse, and both price buttons are then hidden.
		    Double prix = -1.0;
			
		    // price is read from the local book database once it is loaded
		    if (AppSettings.dbLoading) {
		    	
			    // The id is wrapped in double quotes as the query value.
			    Cursor c = BuzzDatabase.queryIzneo("book", new String[][] {{"id", "\"" + ebookId + "\""}}, null, null);
			    if (c != null) {
			    	if (c.moveToFirst()) {
			    		try {
							prix = Double.valueOf(c.getString(c.getColumnIndex("prix")));
						} catch (Exception e) {
							e.printStackTrace();
						}
			    	}					
					c.close();
				}
			}
		    else {
		    	// Starts loading the book database instead, so this bind leaves the price buttons
		    	// hidden.
		    	AppSettings.loadIzneoDb();
			}
		    
		    if (prix > -1) {
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.VISIBLE);
				
				// The price is shown with a comma, e.g. 4.99 becomes "4,99€".
				String priceWord = prix+"€";
			    holder.addButton.setText(priceWord.replace('.', ','));
			}
		    else {
		        holder.addButton.setVisibility(View.INVISIBLE);
		        holder.downloadButton.setVisibility(View.INVISIBLE);
		    }
		}
		else {
			holder.downloadButton.setVisibility(View.INVISIBLE);
	        holder.addButton.setVisibility(View.INVISIBLE);
		}
		
		// A volume of 0 or less hides the label; volume 3 reads "Tome 3" on large screens and
		// "t.3" otherwise.
		if(album.volume > 0) {
			holder.priceText.setVisibility(View.VISIBLE);
			holder.priceText.setText((Main.isLargeScreen() ? "Tome " : "t.")+""+album.volume);
		}		
		else {
			holder.priceText.setVisibility(View.INVISIBLE);
		}
		
        boolean numeriqueFlag = album.isDigital;
        boolean papierFlag = album.isPaper;
        
        // The format icon shows digital ownership and the flag icon shows paper ownership.
        holder.formatIcon.setVisibility(numeriqueFlag?View.VISIBLE:View.INVISIBLE);
        holder.flagIcon.setVisibility(papierFlag?View.VISIBLE:View.INVISIBLE);
        
        // The import overlay exists only where the layout has it. In import mode, albums owned on
        // paper show a badge with no click handler; all others show a quick-import button that
        // onClick handles.
        if (enabled && holder.cover != null) {
			holder.cover.setVisibility(View.VISIBLE);
			if (papierFlag) {
				holder.cover.setImageResource(R.drawable.in_collec);
				holder.cover.setOnClickListener(null);
			}
			else {
				holder.cover.setImageResource(R.drawable.quickimport);
				holder.cover.setTag(album);
				holder.cover.setOnClickListener(this);
			}
		}
        else if (holder.cover != null) {
        	holder.cover.setVisibility(View.GONE);
		}
        
		if(holder.buyButton!=null) {
			
			if (album.serieTitle.contains("Sioban")) {
				
				MettanLogger.logError("load collec : inWish : "+album.wishlisted);
			}
			// The collection button is drawn dark when the album already has the state this mode
			// manages: owned on paper in mode 2, wishlisted in mode 1. Mode 3 always uses the
			// normal background.
			if((displayMode == 2 && album.isPaper) || (displayMode == 1 && album.wishlisted))	
				holder.buyButton.setBackgroundResource(R.drawable.bdbuzz4simplebutton_black);
			else 
				holder.buyButton.setBackgroundResource(R.drawable.bdbuzz4simplebutton);
			
			holder.buyButton.setTag(album);
			holder.buyButton.setOnClickListener(this);
		} 
		
	}
		
	/**
	 * Cells per row: extra-extra-large screens give 3 when columns is 2 and 2 otherwise.
	 * Extra-large screens give 2 only when columns is 2; every other case gives 1. E.g. columns 2
	 * on an extra-large screen that is not extra-extra-large gives 2.
	 */
	private int columnCount() {
		
		if (Main.isXXLargeScreen()) {
			
		    return columns == 2 ? 3 : 2;
		}
		return Main.isXLargeScreen() && columns == 2 ? 2 : 1;
	}
	
	/**
	 * Builds the holder for one cell slot by finding which id set the slot holds: unsuffixed, 2 or
	 * 3, for slots one to three of a row. The root must contain one of the three content layouts,
	 * since the steps after the branches use the views found there.
	 */
	private AlbumViewHolder createCellHolder(View root) {
		
		AlbumViewHolder holder = new AlbumViewHolder(this);
		
		// The first branch assigns bottomLayout inside its test, so a match needs no second
		// lookup.
		if ((holder.bottomLayout = (RelativeLayout)root.findViewById(R.id.vitrineListCell_albumContent)) != null ) {

			holder.flagIcon = (ImageView)root.findViewById(R.id.vitrineListCell_pinPapier);
			holder.coverBadge = (ImageView)root.findViewById(R.id.vitrineListCell_image);
			holder.formatIcon = (ImageView)root.findViewById(R.id.vitrineListCell_pinNum);
			holder.buyButton = (Button)root.findViewById(R.id.vitrineListCell_collectionButton);
			holder.downloadButton = (Button)root.findViewById(R.id.vitrineListCell_extraitButton);
			holder.addButton = (Button)root.findViewById(R.id.vitrineListCell_buyButton);
			holder.titleText = (TextView)root.findViewById(R.id.vitrineListCell_titre);
			holder.cover = (ImageView)root.findViewById(R.id.vitrineListCell_import);
			holder.authorText = (TextView)root.findViewById(R.id.vitrineListCell_subTitle);
			holder.priceText = (TextView)root.findViewById(R.id.vitrineListCell_tome);
			
		}
		else if (root.findViewById(R.id.vitrineListCell_albumContent2) != null) {
			
			holder.bottomLayout = (RelativeLayout)root.findViewById(R.id.vitrineListCell_albumContent2);
			holder.flagIcon = (ImageView)root.findViewById(R.id.vitrineListCell_pinPapier2);
			holder.coverBadge = (ImageView)root.findViewById(R.id.vitrineListCell_image2);
			holder.formatIcon = (ImageView)root.findViewById(R.id.vitrineListCell_pinNum2);
			holder.buyButton = (Button)root.findViewById(R.id.vitrineListCell_collectionButton2);
			holder.downloadButton = (Button)root.findViewById(R.id.vitrineListCell_extraitButton2);
			holder.addButton = (Button)root.findViewById(R.id.vitrineListCell_buyButton2);
			holder.titleText = (TextView)root.findViewById(R.id.vitrineListCell_titre2);
			holder.authorText = (TextView)root.findViewById(R.id.vitrineListCell_subTitle2);
			holder.priceText = (TextView)root.findViewById(R.id.vitrineListCell_tome2);
		}
		else if (root.findViewById(R.id.vitrineListCell_albumContent3) != null) {
			
			holder.bottomLayout = (RelativeLayout)root.findViewById(R.id.vitrineListCell_albumContent3);
			holder.flagIcon = (ImageView)root.findViewById(R.id.vitrineListCell_pinPapier3);
			holder.coverBadge = (ImageView)root.findViewById(R.id.vitrineListCell_image3);
			holder.formatIcon = (ImageView)root.findViewById(R.id.vitrineListCell_pinNum3);
			holder.buyButton = (Button)root.findViewById(R.id.vitrineListCell_collectionButton3);
			holder.downloadButton = (Button)root.findViewById(R.id.vitrineListCell_extraitButton3);
			holder.addButton = (Button)root.findViewById(R.id.vitrineListCell_buyButton3);
			holder.titleText = (TextView)root.findViewById(R.id.vitrineListCell_titre3);
			holder.authorText = (TextView)root.findViewById(R.id.vitrineListCell_subTitle3);
			holder.priceText = (TextView)root.findViewById(R.id.vitrineListCell_tome3);
		}
		
		holder.rootLayout = (RelativeLayout)root;
		// Cover is looked up by the unsuffixed import id for every slot, and bindCell accepts a
		// null result.
		holder.cover = (ImageView)root.findViewById(R.id.vitrineListCell_import);
		
		// All taps go to onClick, which tells views apart by id and reads the album from their
		// tag.
		holder.downloadButton.setOnClickListener(this);
		holder.addButton.setOnClickListener(this);
		holder.rootLayout.setOnClickListener(this);
		
		ImageView openArrow = (ImageView) root.findViewById(R.id.vitrineListCell_cellArrow);

        // Styling is fixed here per displayMode. Modes 1 and 3 use white text and white pins on
        // their own cell backgrounds and label the button WishList; mode 2 uses dark text. Other
        // values keep the layout's defaults.
        if(displayMode == 1) {
        	
			holder.rootLayout.setBackgroundResource(R.drawable.numerique_cell);
			
			holder.titleText.setTextColor(Color.parseColor("#FFFFFF"));
			holder.authorText.setTextColor(Color.WHITE);
			holder.priceText.setTextColor(Color.WHITE);
			holder.formatIcon.setImageResource(R.drawable.pin_collec_num_white);
			holder.flagIcon.setImageResource(R.drawable.pin_collec_papier_white);
			
			if (holder.buyButton != null) {
				holder.buyButton.setText("WishList");
			}
			if (openArrow != null) {
				openArrow.setBackgroundResource(R.drawable.list_arrow_reverse);
			}
		}
        else if(displayMode == 2) {
        
			holder.rootLayout.setBackgroundResource(R.drawable.paper_cell);
			
			holder.titleText.setTextColor(Color.BLACK);
			holder.authorText.setTextColor(Color.parseColor("#808080"));
			holder.priceText.setTextColor(Color.BLACK);
			holder.formatIcon.setImageResource(R.drawable.pin_collec_num);
			holder.flagIcon.setImageResource(R.drawable.pin_collec_papier);
			
			if (openArrow != null) {
				openArrow.setBackgroundResource(R.drawable.list_arrow);
			}
		}
        else if (displayMode == 3) {
        	
        	holder.rootLayout.setBackgroundResource(R.drawable.abo_cell);
			
			holder.titleText.setTextColor(Color.parseColor("#FFFFFF"));
			holder.authorText.setTextColor(Color.WHITE);
			holder.priceText.setTextColor(Color.WHITE);
			holder.formatIcon.setImageResource(R.drawable.pin_collec_num_white);
			holder.flagIcon.setImageResource(R.drawable.pin_collec_papier_white);
			
			if (holder.buyButton != null) {
				holder.buyButton.setText("WishList");
			}
			if (openArrow != null) {
				openArrow.setBackgroundResource(R.drawable.list_arrow_reverse);
			}
		}
		
		return holder;
	}
	
	/**
	 * Counts albums, not rows; getCount gives rows.
	 */
	@Override
	public int countItems() {
		
		return items.size();
	}
	
	/**
	 * Changes the column setting read by columnCount; rows already inflated keep the slots they
	 * were built with.
	 */
	@Override
	public void setMode(int mode) {
		
		columns = mode;
	}
	
	/**
	 * The row count is the album count divided by cells per row, rounded up: 7 albums in 3 columns
	 * give ceil(2.33) = 3 rows, and an empty list gives 0.
	 */
	@Override
	public int getCount() {
		
		double count = items.size();		

		// one row holds columnCount() albums
		count = Math.ceil(((0.0+count)/(0.0+columnCount()))+0.0);
		MettanLogger.logWarning("count : "+items.size()+" / "+columnCount()+" = "+count);
		return (int)count;
	}

	/**
	 * Indexes the album list directly and returns null at or past its end.
	 */
	@Override
	public Object getItem(int position) {
		if (position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * New rows inflate the one-, two- or three-cell layout for the current columnCount and cache
	 * an AlbumViewHolderGroup in the view's tag; recycled rows reuse that group.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AlbumViewHolderGroup holders;
		if (convertView == null) {
			
			if (columnCount() == 1) {
				
				convertView = View.inflate(context, R.layout.vitrine_listcell1, null);
			}
			else if (columnCount() == 2) {
				
				convertView = View.inflate(context, R.layout.vitrine_listcell2, null);
			}
			else if (columnCount() == 3) {
				
				convertView = View.inflate(context, R.layout.vitrine_listcell3, null);
			}
			
			holders = new AlbumViewHolderGroup(this);			
			
			// The row background colour follows displayMode; other values keep the layout's own.
			switch (displayMode) {
			
				case 3:
					convertView.findViewById(R.id.vitrineListCell_background).setBackgroundColor(ContextCompat.getColor(context, R.color.aboColor));
					break;
				case 1:
					convertView.findViewById(R.id.vitrineListCell_background).setBackgroundColor(Color.parseColor("#808080"));
					break;
				case 2:
					convertView.findViewById(R.id.vitrineListCell_background).setBackgroundColor(Color.parseColor("#E0E0E0"));
					break;
				default:
					break;
			}
			
			View pCell;
			// Only slots present in the inflated layout get a holder; the others stay null and are
			// skipped when binding.
			if ((pCell = convertView.findViewById(R.id.vitrineListCell_albumView1)) != null ) {
				holders.papierHolder = createCellHolder(pCell);
			}
			if ((pCell = convertView.findViewById(R.id.vitrineListCell_albumView2)) != null ) {
				holders.numeriqueHolder = createCellHolder(pCell);
			}
			if ((pCell = convertView.findViewById(R.id.vitrineListCell_albumView3)) != null ) {
				holders.bothHolder = createCellHolder(pCell);
			}
			
			convertView.setTag(holders);
		}
		else {
			
			holders = (AlbumViewHolderGroup)convertView.getTag();
		}
		
		// With 3 cells per row and 7 albums, row 2 starts at index 6: slot one shows album 6, and
		// slots two and three are set to GONE.
		int index = position*columnCount();
		if (holders.papierHolder != null && index < items.size() ) {
			
			holders.papierHolder.bottomLayout.setVisibility(View.VISIBLE);
			bindCell(holders.papierHolder, (Album)items.get(index));
		}
		else if (holders.papierHolder != null) {
	
			holders.papierHolder.bottomLayout.setVisibility(View.GONE);
		}
		
		if (holders.numeriqueHolder != null && index+1 < items.size() ) {
			
			holders.numeriqueHolder.bottomLayout.setVisibility(View.VISIBLE);
			bindCell(holders.numeriqueHolder, (Album)items.get(index+1));
		}
		else if (holders.numeriqueHolder != null) {
	
			holders.numeriqueHolder.bottomLayout.setVisibility(View.GONE);
		}
		
		if (holders.bothHolder != null && index+2 < items.size() ) {
			
			holders.bothHolder.bottomLayout.setVisibility(View.VISIBLE);
			bindCell(holders.bothHolder, (Album)items.get(index+2));
		}
		else if (holders.bothHolder != null) {
	
			holders.bothHolder.bottomLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Every listener set by this adapter ends here; views whose tag holds no album are ignored.
	 */
	@Override
	public void onClick(View view) {

		Album album = (Album)view.getTag();
		if (album == null) {
			return;
		}

		// Ids not listed below, such as the cell root, open the album page.
		switch (view.getId()) {
		
		case R.id.vitrineListCell_collectionButton:
		case R.id.vitrineListCell_collectionButton2:
		case R.id.vitrineListCell_collectionButton3:
			
			// In paper mode the collection button opens the format dialog; in the other modes it
			// adds to the wishlist, and each path uses its own listener type.
			if (displayMode == 2) {
				new AlbumMenu(context, album, new VitrineDataListener(this), 0).showFormatDialog();
			}
			else {
				new AlbumMenu(context, album, new VitrineDataListenerAlt(this), 0).addToWishlist();
			}			
			
			break;
		
		// Only the unsuffixed preview button id matches here; it opens the album labelled by mode
		// and clears the current page's price section.
		case R.id.vitrineListCell_extraitButton:
			
			Main.instance.openAlbum(album, displayMode == 2 ? "Papier" : displayMode == 1 ? "Numérique" : "Abonnement");
			Main.instance.getCurrentPage().clearPriceSection();
			
			break;
	
		case R.id.vitrineListCell_buyButton:
		case R.id.vitrineListCell_buyButton2:
		case R.id.vitrineListCell_buyButton3:
	
			// The album is reloaded so the ownership check uses current data; an album already
			// owned digitally cannot be bought again.
			album.loadFromDb();
			
			if (album.isDigital) {
				
				new ErrorDialog(context, "Vous possédez déjà cet album").show();
				return;
			}
			
			// Any exception in this flow, such as a non-numeric albumId, a null price or a
			// malformed reference, is caught below, and the tap then does nothing more than print
			// the stack trace.
			try {
				int id = Integer.parseInt(album.albumId);
				Double price = album.getPaperPrice();
				String url = album.getCoverUrl(0);
				String paperRef = null;
				
				// The provider kind decides how the paper reference is built; kinds other than 1
				// and 2 show a provider error.
				int providerId = album.getIdKind();
				switch (providerId) {
				
					case 2:
						
						{
							// Kind 2 gets a reference, "I" plus the album's izneoId, only when the
							// book is in the local digital database; otherwise paperRef stays null
							// and nothing is bought.
							if (NumeriqueDatabase.hasBook(album.albumId)) {
								paperRef = "I"+album.izneoId;
							}
						}
						break;
						
					case 1:
						
						{
							paperRef = album.bdbuzzId;
							
							// references not starting with 'I' are dash-separated; keep the first part
							if (paperRef == null || paperRef.charAt(0) != 'I') {
							
								// Five dash-separated tokens are read, so a reference with fewer,
								// or a null one, makes StringTokenizer throw, and the outer catch
								// ends the purchase; e.g. a-b-c-d-e keeps "a".
								StringTokenizer st = new StringTokenizer(paperRef, "-");
								paperRef = st.nextToken();
								st.nextToken().toLowerCase();
								String bookType = st.nextToken().toLowerCase();
								if (bookType != null) {
									bookType.toLowerCase();
								}
								
								st.nextToken();
								st.nextToken();
							}
						}
						break;

					default:
						
						new ErrorDialog(context, "Achat impossible", "provider error").show();
						return;
				}
					
				// A paid album needs a positive id and price and a reference; if its id is already
				// in the cart, a dialog offers the cart instead.
				if (id > 0 && price > 0 && paperRef != null) {
		
					if (!Cart.containsId(id)) {
						
						// Albums sold worldwide go straight into the cart. Others first call the
						// location-check URL with the album id, and AddToCartCallback handles the
						// answer while a progress dialog shows.
						if (album.availableWorldwide) {
							
							MettanLogger.logError("Album is availableWoldWide, gogo");
							addToCart(id, paperRef, price, url, "Achat", album);
						}
						else {
							
							MettanLogger.logError("Album est pas availableWorldWide, on check");
							String localisationUrl = ApiUrls.getApiUrlBySecurity(context.getString(R.string.URL_localisationCheck), true);
							String localisationParam = "id="+id;
							
							ProgressDialog progressDialog = ProgressDialog.show(context, "Chargement...");
							
							new HttpRequest(new AddToCartCallback(this, progressDialog, id, paperRef, price, url, album), 0, localisationUrl, localisationParam);
						}
					}
					else {
						
						new ErrorDialog(context, "Cet album est déjà dans votre panier", "", "Panier", "Fermer", new MainRefreshListener(this)).show();
					}
				}
				else if (id > 0 && price.doubleValue() == 0.0d && paperRef != null && AppSettings.checkLoggedIn(context)) {
					
					// free album: added straight to the user's collection
					CollectionItem ci = null;
			        // bdbuzzId takes priority over the izneo id; if both are blank, ci stays null,
			        // the tag assignment throws, and the outer catch absorbs it.
			        if (!AppUtils.isBlank(album.bdbuzzId)) {
			        	
			        	ci = new CollectionItem(album.bdbuzzId, album.albumId, null, AppSettings.getEncodedLogin(), AppSettings.getEncodedPassword());			        	
			        }
					else if (!AppUtils.isBlank(album.izneoId)) {
			        	
						ci = new CollectionItem("I"+album.izneoId, album.albumId, null, AppSettings.getEncodedLogin(), AppSettings.getEncodedPassword());
					}
					ci.tag = "a0";
			        
					WaitingDialog dialog = new WaitingDialog(context, "Ajout du gratuit...");
					dialog.show();
			        
			        // The callback holds the waiting dialog; the receipt request runs on its own
			        // thread and reports through the sync handler.
			        AlbumDownloadCallback downloadCallback = new AlbumDownloadCallback(this, dialog);
					
					AlbumSyncHandler dlHandler = new AlbumSyncHandler(ci, downloadCallback);
					new ReceiptRequestThread(ci, dlHandler, -1).start();
				}
				else {
					MettanLogger.logError("pb");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		
		// A tap on the quick-import overlay from bindCell opens the format dialog, the same as the
		// paper-mode collection button.
		case R.id.vitrineListCell_import:
			
			new AlbumMenu(context, album, new VitrineDataListener(this), 0).showFormatDialog();
			break;
			
		default:
			// The label passed along is Papier for mode 2, Numérique for mode 1 and Abonnement
			// otherwise.
			Main.instance.openAlbum(album, displayMode == 2 ? "Papier" : displayMode == 1 ? "Numérique" : "Abonnement");
			break;
		}
	} 
	
}
