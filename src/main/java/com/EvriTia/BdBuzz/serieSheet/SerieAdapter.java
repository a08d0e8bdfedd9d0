/*
 * Lays out a series' albums as a grid inside a ListView. Each list row is a horizontal
 * LinearLayout holding as many album cells as fit across the sheet's screen width, and getCount
 * divides the album count by that same column count. Until SerieSheet hands over albums through
 * setItems, the list has one row showing a loading text or, after showLoadError, an error with a
 * retry button that leads through clearErrorAndReload back to SerieSheet.loadAlbums. Each cell's
 * AlbumCellHolder position lets onClick pass the tapped Album to SerieSheet.onAlbumClicked.
 */
package com.EvriTia.BdBuzz.serieSheet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.download.DownloadRegistry;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.Serie;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

import java.util.ArrayList;

import app.util.strings.StringHelper;

public class SerieAdapter  extends BaseAdapter implements View.OnClickListener{

	/**
	 * Albums to show, cast to Album when read; null until setItems, and read directly by getCount,
	 * getView and onClick.
	 */
	private ArrayList items;
	private Context context;
	private SerieSheet sheet;
	/**
	 * Only consulted while there are no items, to pick the error layout over the loading one.
	 */
	private boolean loadFailed;
	/**
	 * Chooses the cell width: 2, the value SerieSheet passes, gives the 120 (170 on
	 * extra-extra-large screens) cell; any other value gives a 320 cell.
	 */
	private int mode;

	/**
	 * Starts with no items and no error, so the list shows one loading row until setItems and a
	 * notify follow.
	 */
	public SerieAdapter(ArrayList items, Context context, SerieSheet sheet, int serieSheetPresentAlbum)
	{
		this.context = context;
		this.items = null;
		this.loadFailed = false;
		this.sheet = sheet;
		this.mode = serieSheetPresentAlbum;
	}
	
	/**
	 * Called by RetryClickListener. The flag is cleared and the list notified before the sheet
	 * reloads, so the error row turns back into the loading row while the request runs.
	 */
	static void clearErrorAndReload(SerieAdapter controller) {
		controller.loadFailed = false;
		controller.notifyDataSetChanged();
		controller.sheet.loadAlbums();
	}

	public void showLoadError()
	{
		this.loadFailed = true;
		this.notifyDataSetChanged();
	}
	
	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() 
	{
		// No items and a single item both give one row: the empty case is the loading or error
		// placeholder, the single album a grid row with one filled cell.
		if (this.items == null || this.items.size() <= 1) 
		{
			return 1;
		}
		int imageWidth;

		// Must match the cell width getView uses when it builds a row; otherwise row count and
		// cells per row disagree and albums are skipped or rows left blank.
		if (this.mode == 2)
		{
			imageWidth = ScreenInfo.toPx(Main.isXXLargeScreen() ? 170 : 120);
		}
		else
		{
			imageWidth = ScreenInfo.toPx(320);
		}
		
		// Example: a 1080 px wide sheet and 360 px cells give floor(1080/360) = 3 columns, and 7
		// albums give ceil(7/3) = 3 rows, the last holding one album.
		double distancePX = this.sheet.getScreenWidth();
		double widthPx = imageWidth;
		distancePX /= widthPx;
		distancePX = Math.floor(distancePX);
		double count = (double) items.size();
		count /= distancePX;
		count = Math.ceil(count);
		MettanLogger.logError("break1");
		return (int)count;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (this.items == null || this.items.size() == 0) 
		{
			if (this.loadFailed) 
			{
				convertView = View.inflate(this.context, R.layout.serie_sheet_overview_loadingerror, null);
				
				TextView txt = (TextView) convertView.findViewById(R.id.serieSheetOverView_loadingError_txt);
				Button button = (Button) convertView.findViewById(R.id.serieSheetOverView_loadingError_button);
				
				txt.setText("Erreur, impossible récupérer les albums");
				txt.setTypeface(ActionButtonStyler.getInstance().defaultFont);
				txt.setTextSize(19);
				
				button.setText("Re-charger");
				if (Main.isXXLargeScreen()) 
				{
					button.setTextSize(16.0f);
				}
				button.setOnClickListener(new RetryClickListener(this));
				
			}
			else
			{
				convertView = View.inflate(this.context, R.layout.serie_sheet_overview_loadingalbum, null);
				
				TextView txt = (TextView) convertView.findViewById(R.id.serieSheetOverView_loadingImage_txt);
				
				txt.setText("Chargement...");
				txt.setTypeface(ActionButtonStyler.getInstance().defaultFont);
				txt.setTextSize(19);
			}
			return convertView;
		}
		else
		{
			RowHolder holder;
			int distancePX;
				
			// Only an untagged view gets a new row; a tagged recycled view is taken to hold a
			// RowHolder, so it keeps the column count it was built with.
			if (convertView == null || convertView.getTag() == null) 
			{
				holder = new RowHolder(this, null);
				int widthPX = this.sheet.getScreenWidth(); 
				LinearLayout linearLayout = null;
				
				{
					convertView = linearLayout = new LinearLayout(this.context);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setGravity(Gravity.CENTER);	
					
					int imageWidth;
					
					if (this.mode == 2)
					{
						imageWidth = ScreenInfo.toPx(Main.isXXLargeScreen() ? 170 : 120);
					}
					else
					{
						imageWidth = ScreenInfo.toPx(320);
					}
					
					distancePX = (int)Math.floor((double) widthPX / imageWidth);
					
					for (int nIndex = 0; nIndex < distancePX; nIndex++) 
					{	
						View cellView = View.inflate(this.context, R.layout.serie_sheet_presentalbum_cell, null);
						AlbumCellHolder cell = new AlbumCellHolder(this, null);
						cell.cover = (ImageView) cellView.findViewById(R.id.serieSheetPresentAlbumCell_image);
						cell.infoBand = (RelativeLayout) cellView.findViewById(R.id.serieSheetPresentAlbumCell_infoBande);
						cell.downloadedIcon = (ImageView) cellView.findViewById(R.id.serieSheetPresentAlbumCell_downloadedIcon);
						cell.readStatus = (TextView) cellView.findViewById(R.id.serieSheetPresentAlbumCell_readedTxt);
						cell.title = (TextView) cellView.findViewById(R.id.serieSheetPresentAlbumCell_txt1);
						cell.subtitle = (TextView) cellView.findViewById(R.id.serieSheetPresentAlbumCell_txt2);
						
						ActionButtonStyler s = ActionButtonStyler.getInstance();
						
						cell.title.setTypeface(s.boldFont);
						cell.subtitle.setTypeface(s.defaultFont);
						cell.readStatus.setTypeface(s.defaultFont);
						cell.title.setTextSize(18.0f);
						cell.subtitle.setTextSize(18.0f);
						cell.readStatus.setTextSize(18.0f);
						
						cellView.setTag(cell);
						cellView.setOnClickListener(this);
						linearLayout.addView(cellView);
					}
					holder.count = distancePX;
				}
					
				convertView.setTag(holder);
			}
			else
			{
				holder = (RowHolder) convertView.getTag();
			}
			
			int columnCount = holder.count;
			
			LinearLayout layout = (LinearLayout) convertView;
				
			for (int nIndex = 0; nIndex < layout.getChildCount(); nIndex++) 
			{
				View childView = layout.getChildAt(nIndex);
				AlbumCellHolder cell = (AlbumCellHolder) childView.getTag();
				
				// Row-major index: with 3 columns, row 2, cell 1 shows item 7; cells past the end
				// of the list get no album and are blanked.
				int index = pos * columnCount + nIndex;
				Album album = null;
				
				if (index < this.items.size()) 
				{
					album = (Album) this.items.get(index);
				}
					
				String coverUrl = (album != null) ? album.getCoverUrl(0) : null;
				String strTitle1 = "";
				String strTitle2 = "";
				int volume = (album != null) ? album.volume : 0;

				if (album != null) 
				{
					strTitle1 = StringHelper.concatInt("Tome ", volume);
				}
				
				if (album != null) 
				{
					strTitle2 = album.getNormalizedTitle();
				}
	
				Serie serie = this.sheet.getSerie();
	
				// The cover tag holds the URL last requested for this image view, so a recycled
				// cell showing the same album keeps its bitmap; a null URL always clears it.
				if (cell.cover.getTag() == null || coverUrl == null || coverUrl.compareTo((String)cell.cover.getTag()) != 0) 
				{
					cell.cover.setTag(coverUrl);
					cell.cover.setImageBitmap(null);
	
					if (coverUrl != null) 
					{
						int imageWidth = ScreenInfo.toPx(Main.isXXLargeScreen() ? 420 : 140);
						int imageHeight = ScreenInfo.toPx(Main.isXXLargeScreen() ? 300 : 100);
	
						Main.appState.loadCoverForTag(coverUrl, this.context, cell.cover, imageWidth, imageHeight, coverUrl, serie.isSubscribed() ? 1 : 2, 2, 1);
					}
				}
				if (album != null) 
				{
					boolean isDownloaded = DownloadRegistry.getInstance().contains(album.albumId);
					String idAlbum = album.albumId;
					// An album counts as read when its id is a key of serie.json; with no json, no
					// album is read.
					boolean isRead = serie.json != null ? serie.json.has(idAlbum) : false;
	
					if (isDownloaded || isRead) 
					{
						cell.infoBand.setVisibility(View.VISIBLE);
	
						cell.readStatus.setVisibility(isRead ? View.VISIBLE : View.GONE);
						cell.downloadedIcon.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
					}
					else
					{
						cell.infoBand.setVisibility(View.GONE);
					}
			
					cell.position = index;
				}
				else
				{
					cell.infoBand.setVisibility(View.GONE);
					// Marks an empty cell so onClick ignores taps on it.
					cell.position = -1;
				}
				
				cell.title.setText(strTitle1);
				cell.subtitle.setText(strTitle2);
			}
				
			MettanLogger.logError("view loaded for position "+pos);
			return convertView;
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		AlbumCellHolder cell = (AlbumCellHolder) view.getTag();
		
		// Bounds are checked against the current list, so a position kept from an earlier list
		// cannot index past its end.
		if (cell.position > -1 && cell.position < items.size()) 
		{
			Album album = (Album) items.get(cell.position);
			this.sheet.onAlbumClicked(album);
		}
		
	}

}
