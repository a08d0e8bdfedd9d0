/*
 * Shows a cursor of albums, series or authors as a shelf-style list in which each list row holds 3
 * or 5 cells, depending on the display argument. The constructor builds an AlbumCursor over the
 * cursor, sizes the cells from the screen dimensions and works out how many empty rows to add so a
 * short collection still fills the screen. getCount reports rows rather than items, and getView
 * maps row position p to item indexes p*columns up to p*columns+columns-1. For each cell it binds
 * a title, cover and badge, and hides covers past the end of the data. Each click frame stores its
 * item index as its content description, which onClick parses to open an album, a series header or
 * an author's albums according to mode. Album cover requests pass this adapter as the loading
 * listener so that failed loads can be retried in onLoadingFailed.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.util.CoverImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class CollectionAdapter extends BaseAdapter  implements View.OnClickListener, ImageLoadingListener {

	Context context;
	private AlbumCursor dataSource; 
	private static LayoutInflater inflater = null;
	private int secondBackground;
	private int firstBackground;
	/**
	 * Selects both how getView fills cells and what onClick opens: modes 0 and 1 bind album titles
	 * and covers through bindCell, and mode 2 binds author names and photos.
	 */
	int mode;
	/**
	 * Number of cells per list row: 3 when display is 1, otherwise 5. Every access to the optional
	 * cells 3 to 5 in getView is guarded by this value.
	 */
	int columns;
	int coverWidth;
	int coverHeight;
	/**
	 * Pixel height of one row, derived from the screen in the constructor and used as each row's
	 * minimum height.
	 */
	private int cellHeight;
	/**
	 * Empty rows that getCount adds after the data rows so the shelf background fills the screen.
	 */
	private int extraRows=0;
	MarkerInterface collection;

	public CollectionAdapter(Cursor dbCursor,  Context c,int mode, MarkerInterface collection,int display) {


		// Display 1 selects the portrait wood backgrounds and 3 columns; any other value selects
		// the landscape backgrounds and 5 columns. Both screen-size branches give the same count.
		if(display==1)
		{
			this.firstBackground = R.drawable.back_wood_port1;
			this.secondBackground = R.drawable.back_wood_port2;
			if(com.EvriTia.BdBuzz.Main.isXLargeScreen())
				this.columns = 3;
			else
				this.columns = 3;
		}
		else
		{
			this.firstBackground = R.drawable.back_wood1;
			this.secondBackground = R.drawable.back_wood2;
			if(com.EvriTia.BdBuzz.Main.isXLargeScreen())
				this.columns = 5;
			else
				this.columns = 5;
		}

		this.collection = collection;
		this.mode = mode;
		this.dataSource = new AlbumCursor(dbCursor, c, mode);
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = c;	
		// 220 density-independent pixels converted to physical pixels; adding 0.5 before the int
		// cast rounds to the nearest pixel. At density 2.0 this gives 440.
		int coverViewHeight = (int) (c.getResources().getDisplayMetrics().density * (200 +20) + 0.5f);
		int listMaxWidth = 0;
		// Takes the larger of secondaryWidth and primaryHeight, then removes coverViewHeight.
		// Example: 1280 - 440 = 840, so cellHeight = 840*200/824 = 203 in integer arithmetic.
		listMaxWidth = ScreenInfo.secondaryWidth > ScreenInfo.primaryHeight ? ScreenInfo.secondaryWidth : ScreenInfo.primaryHeight;
		listMaxWidth -= coverViewHeight;
		this.cellHeight = listMaxWidth * 200 / 824;
		// The division is done on ints before the value becomes a double, so 840/5 gives 168 and
		// coverWidth = (int)(168*0.7) = 117. coverHeight = (int)(203*0.66) = 133.
		double tempCoverWidth = listMaxWidth/this.columns;
		this.coverWidth = (int)(tempCoverWidth*0.7);
		double tempCoverHeight = (double)this.cellHeight;
		this.coverHeight = (int)(tempCoverHeight*0.66);
		// Height the list must cover: the larger primary dimension, or the smaller one when
		// display is 2.
		int heightToDraw = ScreenInfo.primaryWidth > ScreenInfo.primaryHeight ? ScreenInfo.primaryWidth : ScreenInfo.primaryHeight;
		if(display==2)
			heightToDraw =  Math.min(ScreenInfo.primaryWidth , ScreenInfo.primaryHeight);
		// heightToDraw/cellHeight is integer division, so Math.ceil has nothing left to round up.
		// For example, 1280/203 gives 6 rows.
		double lineCount = Math.ceil((float)(heightToDraw/this.cellHeight));
		// Rows the data needs, that is ceil(count/columns). Twelve items in 5 columns need 3 rows.
		double minimalNombersOflines = (double)this.dataSource.getCount()%this.columns > 0 ? (this.dataSource.getCount()/this.columns+1) : this.dataSource.getCount()/this.columns;
		// Adds padding only when the screen holds more rows than the data fills. With 6 and 3,
		// extraRows = 6 - 3 + 1 = 4.
		if(lineCount > minimalNombersOflines)
			this.extraRows = (int) (lineCount - minimalNombersOflines)+1;
	}


	/**
	 * Sets the cell title and starts a cover load only when the album id differs from the id
	 * stored in the view's tag. A recycled row showing the same album therefore keeps its image
	 * and is not reloaded. A null URL clears the tag and shows the default cover. A present URL
	 * with a null id leaves the cover unchanged.
	 */
	private void bindCell(TextView titre, ImageView cover, int dataAccess)
	{
		titre.setText(dataSource.getTitleSortKey(dataAccess));
		String url = dataSource.getCoverUrl(dataAccess,0);
		String id = dataSource.getAlbumId(dataAccess);
		if(url!=null && id!=null && (cover.getTag()==null || id.compareTo((String)cover.getTag())!=0))
    	{
			cover.setTag(id);
    		CoverImageLoader.displayImageFull(url, context, cover, true , 2,this, true);
    	}
		else if(url==null)
		{
			cover.setTag(null);
			cover.setImageResource(R.drawable.defaultcover_medium);
		}
	}

	@Override
	protected void finalize() throws Throwable 
	{
		this.dataSource = null;
		super.finalize();
	}
	
	public int getCount() 
	{
		// common is 1 when the last row is partial and 0 otherwise, because count%columns is 0
		// whenever it is not positive. For 12 items, 5 columns and 4 extra rows, the result is 2 +
		// 1 + 4 = 7.
		final int common = this.dataSource.getCount()%this.columns > 0 ? 1 : this.dataSource.getCount()%this.columns;
		return (this.dataSource.getCount()/this.columns + common + this.extraRows);
	}

	/* 
	 * Je ne retourne rien, finalement !!
	 */
	public Object getItem(int position) {
		// Callers get nothing from this method; cells find their item through the index stored in
		// the click frame's content description.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * This and the other start, complete and cancel callbacks only write a log line; only a
	 * failure triggers further work.
	 */
	public void  onLoadingComplete(String   arg0,   View   arg1,   Bitmap   arg2) 
    { 
		Log.e("a", "a");
    } 	

	@Override
	public void onLoadingStarted(String   arg0,   View   arg1) {
		Log.e("a", "a");
	}

	/* 
	 * Cree et remplit une ligne de la coverList
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumScreen viewHolder;
		View vue;
		// Index of the first item in this row. Position 2 with 5 columns starts at item 10.
		int tabSize = position * this.columns;
	
		// A new row is inflated and its views are cached in an AlbumScreen stored as the view's
		// tag. Cells 3 to 5 are looked up only when columns reaches them, so their holder fields
		// stay unset on 3-column rows.
		if (convertView == null) 
		{
			viewHolder = new AlbumScreen(this);
			vue = inflater.inflate(R.layout.collection_list_cellule, null);
			
			viewHolder.cellBackground = (LinearLayout)vue.findViewById(R.id.collectionCellBack);
			viewHolder.title1 = (TextView)vue.findViewById(R.id.titre1);
			viewHolder.title2 = (TextView)vue.findViewById(R.id.titre2);
			viewHolder.cover1 = (ImageView)vue.findViewById(R.id.image1);
			viewHolder.cover2 = (ImageView)vue.findViewById(R.id.image2);
			viewHolder.bdBuzzTag1 = (ImageView)vue.findViewById(R.id.bdbuzzTag1);
			viewHolder.bdBuzzTag2 = (ImageView)vue.findViewById(R.id.bdbuzzTag2);
			viewHolder.clicFrame1 = (FrameLayout)vue.findViewById(R.id.clicFrame1);
			viewHolder.clicFrame2 = (FrameLayout)vue.findViewById(R.id.clicFrame2);
			if(this.columns >= 3)
			{
				viewHolder.title3 = (TextView)vue.findViewById(R.id.titre3);
				viewHolder.cover3 = (ImageView)vue.findViewById(R.id.image3);
				viewHolder.bdBuzzTag3 = (ImageView)vue.findViewById(R.id.bdbuzzTag3);
				viewHolder.clicFrame3 = (FrameLayout)vue.findViewById(R.id.clicFrame3);
			}
			if(this.columns >= 4)
			{
				viewHolder.title4 = (TextView)vue.findViewById(R.id.titre4);
				viewHolder.cover4 = (ImageView)vue.findViewById(R.id.image4);
				viewHolder.bdBuzzTag4 = (ImageView)vue.findViewById(R.id.bdbuzzTag4);
				viewHolder.clicFrame4 = (FrameLayout)vue.findViewById(R.id.clicFrame4);
			}
			if(this.columns == 5)
			{
				viewHolder.title5 = (TextView)vue.findViewById(R.id.titre5);
				viewHolder.cover5 = (ImageView)vue.findViewById(R.id.image5);
				viewHolder.bdBuzzTag5 = (ImageView)vue.findViewById(R.id.bdbuzzTag5);
				viewHolder.clicFrame5 = (FrameLayout)vue.findViewById(R.id.clicFrame5);
			}
			vue.setTag(viewHolder);
			// Makes every row at least cellHeight tall, including padding rows with no items.
			vue.setMinimumHeight(this.cellHeight);
		} 
		else 
		{
			vue = convertView;
			viewHolder = (AlbumScreen)vue.getTag();
		}
		
		// Only the first row gets firstBackground; every other row, recycled or new, is reset to
		// secondBackground.
		if(position == 0)
		{
			viewHolder.cellBackground.setBackgroundResource(this.firstBackground);
		}
		else
		{
			viewHolder.cellBackground.setBackgroundResource(this.secondBackground);
		}
	
	
		if(this.mode == 0 || 
		this.mode == 1)
		{
			//populate each cells in the row
			this.bindCell(viewHolder.title1, viewHolder.cover1, tabSize);
			this.bindCell(viewHolder.title2, viewHolder.cover2, (tabSize+1));
			if(this.columns >= 3)
				this.bindCell(viewHolder.title3, viewHolder.cover3, (tabSize+2));
			if(this.columns >= 4)
				this.bindCell(viewHolder.title4, viewHolder.cover4, (tabSize+3));
			if(this.columns == 5)
				this.bindCell(viewHolder.title5, viewHolder.cover5, (tabSize+4));
		}
		else if(this.mode == 2)
		{
			// In author mode, names and photos are read per cell. A null or empty photo URL resets
			// the tag and shows the default cover. Otherwise the URL itself becomes the tag and
			// the photo is requested at coverWidth by coverHeight.
			viewHolder.title1.setText(this.dataSource.getAuthorDisplayName(tabSize));
			viewHolder.title2.setText(this.dataSource.getAuthorDisplayName(tabSize+1));
			String photoURL = this.dataSource.getAuthorPhotoUrl(tabSize);
			if(photoURL==null || photoURL.compareTo("")==0)
			{
				viewHolder.cover1.setTag(null);
				viewHolder.cover1.setImageResource(R.drawable.defaultcover_medium);
			}
			else
			{
				// The load is skipped when the view's tag already holds this URL, which avoids
				// reloading when the same row is recycled.
				if(viewHolder.cover1.getTag()==null || photoURL.compareTo((String)viewHolder.cover1.getTag())!=0)
				{
					viewHolder.cover1.setVisibility(View.VISIBLE);
					viewHolder.cover1.setTag(photoURL);
					Main.appState.loadCoverForSerie((String)viewHolder.cover1.getTag(), context, viewHolder.cover1, this.coverHeight, this.coverWidth, (String)viewHolder.cover1.getTag(), 1, 2);
				}
			}
			photoURL = this.dataSource.getAuthorPhotoUrl(tabSize+1);
			if(photoURL==null || photoURL.compareTo("")==0)
			{
				viewHolder.cover2.setTag(null);
				viewHolder.cover2.setImageResource(R.drawable.defaultcover_medium);
			}
			else
			{
				if(viewHolder.cover2.getTag()==null || photoURL.compareTo((String)viewHolder.cover2.getTag())!=0)
				{
					viewHolder.cover2.setVisibility(View.VISIBLE);
					viewHolder.cover2.setTag(photoURL);
					Main.appState.loadCoverForSerie((String)viewHolder.cover2.getTag(), context, viewHolder.cover2, this.coverHeight, this.coverWidth, (String)viewHolder.cover2.getTag(), 1, 2);
				}
			}
			if(this.columns >=3)
			{
				viewHolder.title3.setText(this.dataSource.getAuthorDisplayName(tabSize+2));
				photoURL = this.dataSource.getAuthorPhotoUrl(tabSize+2);
				if(photoURL==null || photoURL.compareTo("")==0)
				{
					viewHolder.cover3.setTag(null);
					viewHolder.cover3.setImageResource(R.drawable.defaultcover_medium);
				}
				else
				{
					if(viewHolder.cover3.getTag()==null || photoURL.compareTo((String)viewHolder.cover3.getTag())!=0)
					{
						viewHolder.cover3.setVisibility(View.VISIBLE);
						viewHolder.cover3.setTag(photoURL);
						Main.appState.loadCoverForSerie((String)viewHolder.cover3.getTag(), context, viewHolder.cover3, this.coverHeight, this.coverWidth, (String)viewHolder.cover3.getTag(), 1, 2);
					}
				}
			}
			if(this.columns >=4)
			{
				viewHolder.title4.setText(this.dataSource.getAuthorDisplayName(tabSize+3));
				photoURL = this.dataSource.getAuthorPhotoUrl(tabSize+3);
				if(photoURL==null || photoURL.compareTo("")==0)
				{
					viewHolder.cover4.setTag(null);
					viewHolder.cover4.setImageResource(R.drawable.defaultcover_medium);
				}
				else
				{
					if(viewHolder.cover4.getTag()==null || photoURL.compareTo((String)viewHolder.cover4.getTag())!=0)
					{
						viewHolder.cover4.setVisibility(View.VISIBLE);
						viewHolder.cover4.setTag(photoURL);
						Main.appState.loadCoverForSerie((String)viewHolder.cover4.getTag(), context, viewHolder.cover4, this.coverHeight, this.coverWidth, (String)viewHolder.cover4.getTag(), 1, 2);
					}
				}
			}
			if(this.columns == 5)
			{
				viewHolder.title5.setText(this.dataSource.getAuthorDisplayName(tabSize+4));
				photoURL = this.dataSource.getAuthorPhotoUrl(tabSize+4);
				if(photoURL==null || photoURL.compareTo("")==0)
				{
					viewHolder.cover5.setTag(null);
					viewHolder.cover5.setImageResource(R.drawable.defaultcover_medium);
				}
				else
				{
					if(viewHolder.cover5.getTag()==null || photoURL.compareTo((String)viewHolder.cover5.getTag())!=0)
					{
						viewHolder.cover5.setVisibility(View.VISIBLE);
						viewHolder.cover5.setTag(photoURL);
						Main.appState.loadCoverForSerie((String)viewHolder.cover5.getTag(), context, viewHolder.cover5, this.coverHeight, this.coverWidth, (String)viewHolder.cover5.getTag(), 1, 2);

					}
				}
			}
		}
	
		// The absolute item index is stored as text so onClick can recover which item the tapped
		// frame shows.
		viewHolder.clicFrame1.setContentDescription("" + tabSize);
		viewHolder.clicFrame2.setContentDescription("" + (tabSize+1));
		
		viewHolder.clicFrame1.setOnClickListener(this);
		viewHolder.clicFrame2.setOnClickListener(this);
	
		this.dataSource.applyBadge(viewHolder.bdBuzzTag1, tabSize);
		this.dataSource.applyBadge(viewHolder.bdBuzzTag2, (tabSize+1));
		// Cells whose index is at or past the item count hide their cover; in padding rows all
		// covers are hidden. Visibility is set on every pass because rows are recycled.
		if(tabSize>=this.dataSource.getCount())
			viewHolder.cover1.setVisibility(View.GONE);
	    else
	    	viewHolder.cover1.setVisibility(View.VISIBLE);
		if((tabSize+1)>=this.dataSource.getCount())
			viewHolder.cover2.setVisibility(View.GONE);
		else
			viewHolder.cover2.setVisibility(View.VISIBLE);
		if(this.columns >= 3)
		{
			viewHolder.clicFrame3.setContentDescription("" + (tabSize+2));
			viewHolder.clicFrame3.setOnClickListener(this);
			this.dataSource.applyBadge(viewHolder.bdBuzzTag3, (tabSize+2));
			if((tabSize+2)>=this.dataSource.getCount())
				viewHolder.cover3.setVisibility(View.GONE);
			else
				viewHolder.cover3.setVisibility(View.VISIBLE);
		}
		if(this.columns >= 4)
		{
			viewHolder.clicFrame4.setContentDescription("" + (tabSize+3));
			viewHolder.clicFrame4.setOnClickListener(this);
			this.dataSource.applyBadge(viewHolder.bdBuzzTag4, (tabSize+3));
			if((tabSize+3)>=this.dataSource.getCount())
				viewHolder.cover4.setVisibility(View.GONE);
			else
				viewHolder.cover4.setVisibility(View.VISIBLE);
		}
		if(this.columns == 5)
		{
			viewHolder.clicFrame5.setContentDescription("" + (tabSize+4));
			viewHolder.clicFrame5.setOnClickListener(this);
			this.dataSource.applyBadge(viewHolder.bdBuzzTag5, (tabSize+4));
			if((tabSize+4)>=this.dataSource.getCount())
				viewHolder.cover5.setVisibility(View.GONE);
			else
				viewHolder.cover5.setVisibility(View.VISIBLE);
		}
		
		return vue;
	}
	
	/*
	 * Reponsable du clique sur les albums
	 */
	public void onClick(View arg0) {
		
		// Parses the index written by getView. Modes 1 and 2 cast collection to Collection, so the
		// constructor must receive a Collection for those modes.
		int index = Integer.parseInt(arg0.getContentDescription().toString());
		if(this.mode == 0)
				com.EvriTia.BdBuzz.Main.instance.openAlbum(this.dataSource.getBook(index), "Collection");
		else if (this.mode == 1)
			((Collection)this.collection).showSerieHeader(this.dataSource.getBookInfo(index));
		else if(this.mode == 2)
			((Collection)this.collection).openAuthorAlbums(this.dataSource.getAuthorInfo(index));
	}

	@Override
	public void onLoadingCancelled(String   arg0,   View   arg1) {
		Log.e("a", "a");
	}


	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	} 

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		// A failed load is handed to loadCoverWithFallback together with a new loader built around
		// this adapter.
		CoverImageLoader.loadCoverWithFallback(arg0, arg1, new com.EvriTia.BdBuzz.CoverImageLoader(this));
		
	}

}
