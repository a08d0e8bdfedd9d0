/*
 * Feeds a sectioned list of albums, series or authors from an AlbumCursor, and viewType (0, 1 or
 * 2) picks the row layout and the data shown. The constructor runs one grouped query that counts
 * rows per first letter of serieTitre. It turns those counts into section ranges for the current
 * page of 1000 rows, and the SectionIndexer methods read those ranges. getView fills a recycled
 * view holder, writes the row position into the row's content description and registers the
 * adapter as click listener, so onClick can read the position back and open the matching album,
 * series or author.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AlbumCollection;
import com.EvriTia.BdBuzz.AlbumCursor;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.Marker;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.CoverImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class CollectionAdapter extends BaseAdapter
implements View.OnClickListener, SectionIndexer, ImageLoadingListener
{
	/**
	 * Selects the layout, the bound columns and the click action: 0 albums, 1 series, 2 authors.
	 * For any other value getView returns null and onClick does nothing.
	 */
	int viewType;
	private Context context;
	Marker owner;
	/**
	 * Maps a page-local section number to the ListSlot built in the constructor; the numbers run
	 * from 0 with no gaps.
	 */
	private SparseArray sections;
	/**
	 * Labels in the same order as sections, returned by getSections; stays null when the letter
	 * query returns no rows.
	 */
	private String[] sectionLetters;
	private AlbumCursor rows;
	
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		MettanLogger.logError("complete");
	}
	
	public void onLoadingStarted(String imageUri, View view)
	{
        MettanLogger.logError("start");
	}
	
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		// Hands the failed URI and its target view to the fallback cover loader; the other loading
		// callbacks only log.
		CoverImageLoader.loadCoverFallback(imageUri, view);
	}
	
	public void onLoadingCancelled(String imageUri, View view)
	{
        MettanLogger.logError("canceled");
	}
		
	public CollectionAdapter(Cursor rows, Context context, int viewType,
		Marker owner, int page, String filter)
	{
		
		this.owner = owner;
		this.viewType = viewType;
		// Wraps the raw cursor so the typed getters used in getView and onClick read the columns
		// for this viewType.
		this.rows = new AlbumCursor(rows, viewType);
		this.context = context;

		String query;

		MettanLogger.logErrorWithTag("MTMODIF", "initSections");

		// Counts albums per first letter of the series title under the caller's filter; the
		// running start index below only matches list positions if this order follows the row
		// order of the list cursor.
		query = "select substr(serieTitre,1,1) as alpha, count(idalbum) from Album WHERE "
		+ filter + " group by substr(serieTitre,1,1) ORDER BY serieTitre ASC, tome ASC";
		Cursor sectionCursor = BuzzDatabase.getDatabase().rawQuery(query, null);
		ListSlot ls;

		sections = new SparseArray();


		// Letters are walked in query order; for page 1 the displayed window covers absolute rows
		// 1000 to 1999.
		if(sectionCursor.moveToFirst())
		{
			/*indice absolu de debut*/
			int startIndex = 0;

			/*indice de section*/
			int sectionNb = 0;

			/*calcul de l'index dans les rows selon la ligne a afficher en haut*/
			int firstIdxToDisplay = page *1000;

			/*et en bas*/
			int lastIndexToDisplay = firstIdxToDisplay+1000-1;


			do {
				ls = new ListSlot(this, null);

				/*lettre de section*/
				ls.label = sectionCursor.getString(0);
				int nb = sectionCursor.getInt(1);

				/*indice de calcul des sections (base sur le rows)*/
				ls.startIndex = startIndex;
				// Absolute range over the whole result: with counts A=600, B=700, C=900, A spans
				// 0-599, B 600-1299 and C 1300-2199, and only letters overlapping the window are
				// kept, so on page 1 A is skipped.
				ls.endIndex = startIndex + nb - 1;

				/*
				 * cette lettre est elle affichee sur ce cursor ?
				 * (comparaison des indices dans les rows
				 * et ceux a afficher)
				*/

				if(!(ls.endIndex < firstIdxToDisplay || startIndex > lastIndexToDisplay))
				{
					/*indices de section (base sur la partie)*/
					ls.startIndex = startIndex-firstIdxToDisplay;
					
					// Kept letters move to page-local positions: B's start of 600-1000 = -400 is
					// clamped to 0, and C starts at 300.
					if(ls.startIndex<0)
						ls.startIndex=0;

					// The end is shifted but not clamped: B ends at 299 and C at 1199, past the
					// page's last local row 999.
					ls.endIndex -= firstIdxToDisplay;

					// Section numbers count only kept letters, so on page 1 B is section 0 and C
					// is section 1.
					sections.put(sectionNb, ls);
					
					MettanLogger.logWarningWithTag("MTMODIF", "Letter '"+ls.label+"' " +
							"index de section "+sectionNb+" position : "+ls.startIndex+"-"+ls.endIndex);
					
					
					sectionNb++;
				}
				
				// Advances for every letter, kept or not, so later ranges stay absolute.
				startIndex += nb;

			}
			while (sectionCursor.moveToNext());


			sectionLetters = new String[sections.size()];
			for (int i = 0; i < sections.size(); i++)
			{
				sectionLetters[i] = ((ListSlot) sections.get(i)).label;
			}
		}
		sectionCursor.close();
		MettanLogger.logError("break");
	}
	
	@Override
	protected void finalize()
		throws Throwable
	{
		rows = null;
		super.finalize();
	}
	
	@Override
	public int getCount()
	{
		return rows.getCount();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Rows are read from the cursor by position in getView and onClick, so no item object is
		// handed out.
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getPositionForSection(int sectionNb)
	{
		// An out-of-range section number falls back to the first row.
		if(sectionNb>=sectionLetters.length)
			return 0;
		
		String letter = sectionLetters[sectionNb];
		
		// Returns the start of the first section whose label equals the requested letter; since
		// the labels are copied from sections in index order, this is normally the slot at
		// sectionNb itself.
		for (int i = 0; i < sections.size(); i++)
		{
			MettanLogger.logInfoWithTag("MTMODIF", "sectionNb : "+sectionNb);
			MettanLogger.logInfoWithTag("MTMODIF", "letter : "+letter);
			MettanLogger.logInfoWithTag("MTMODIF", "sectionsInfo.getletter : "+((ListSlot) sections.get(i)).label);
			
			if (((ListSlot) sections.get(i)).label.compareTo(letter)==0)
			{
				return (((ListSlot) sections.get(i)).startIndex);
			}
		}

		return 0;
	}
	
	@Override
	public int getSectionForPosition(int pos)
	{
		for (int i = 0; i < sections.size(); i++)
		{
			ListSlot l = (ListSlot) sections.get(i);
			// Linear scan for the first section whose page-local range contains pos; a position
			// outside every range maps to section 0.
			if (pos <= l.endIndex && pos >= l.startIndex)
			{
				return (i);
			}
		}
		return 0;
	}
	
	@Override
	public Object[] getSections()
	{
		return sectionLetters;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// albums
		if(viewType == 0)
		{
			
			// The row is inflated once per recycled view and its child views are cached in a
			// holder stored as the view's tag, so later calls fetch it with getTag.
			SeriesViewHolder holder;

			if (convertView == null)
			{
				holder = new SeriesViewHolder(this);
				View inflater = View.inflate(this.context, R.layout.collection_list_adapter_phone, null);
				holder.sectionName = (TextView) inflater.findViewById(R.id.clap_section_name);
				holder.headLayout = (LinearLayout) inflater.findViewById(R.id.clap_section_headLayout);
				holder.row = (RelativeLayout) inflater.findViewById(R.id.clap_row);
				holder.image = (ImageView) inflater.findViewById(R.id.clap_row_iv);
				holder.follow = (ImageView) inflater.findViewById(R.id.clap_row_follow);
				holder.numberLabel = (TextView) inflater.findViewById(R.id.clap_row_tome);
				holder.title = (TextView) inflater.findViewById(R.id.clap_row_titre);
				holder.title2 = (TextView) inflater.findViewById(R.id.clap_row_titre2);
				holder.tag = (ImageView) inflater.findViewById(R.id.clap_row_tag);

				ActionButtonStyler abs = ActionButtonStyler.getInstance();
				
				holder.sectionName.setTypeface(abs.boldFont);
				holder.numberLabel.setTypeface(abs.boldFont);
				holder.title.setTypeface(abs.boldFont);
				holder.title2.setTypeface(abs.defaultFont);

				((RelativeLayout) inflater.findViewById(R.id.clap_cell)).setOnTouchListener(new TouchBlockerThird(this));
				inflater.setTag(holder);
				convertView = inflater;
			} 
			else 
			{
				holder = (SeriesViewHolder) convertView.getTag();
			}

			// SECTION NAME, HEADER
			
			String sectionLetter = rows.getSectionHeader(position);
			// getSectionHeader gives a letter only for a row that opens a section; every other row
			// hides the header band.
			if (sectionLetter != null)
			{
                MettanLogger.logErrorWithTag("MTMODIF", "'"+sectionLetter+"' isFirstInSection at position "+position);
				holder.sectionName.setText(sectionLetter);
				holder.headLayout.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.headLayout.setVisibility(View.GONE);
			}
			
			holder.title.setText(rows.getTitleSortKey(position));
			holder.title2.setText(rows.getSeriesSortKey(position));

			// IMAGE
			String imageUrl = rows.getCoverUrl(position, 0);
			String idalbum = rows.getAlbumId(position);

			if ((imageUrl != null) && (idalbum != null))
			{
				// The image tag holds the album id whose cover was last requested, so a recycled
				// view that already shows this album skips a second load.
				if ((holder.image.getTag() == null) || (idalbum.compareTo((String)holder.image.getTag()) != 0))
				{
					holder.image.setTag(idalbum);

					// Requests a 45 by 60 dp cover converted to pixels, with the adapter as
					// listener so a failure reaches onLoadingFailed.
					CoverImageLoader.displayImageWithListener(imageUrl,
						this.context,
						holder.image,
						new ImageSize(ScreenInfo
								.toPx(45),
							ScreenInfo
							.toPx(60)),
						true, 2, this);
				}

			}
			else
			{
				// Clearing the tag makes the next row with a cover load it, even when that row
				// reuses this view.
				holder.image.setTag(null);
				holder.image.setImageResource(R.drawable.defaultcover_small);
			}

			// TOME
			String tome = rows.getTome(position);
			// Hides the volume label for null, empty or "0"; a tome of "3" shows as "t.3".
			if(tome == null || tome.compareTo("") == 0 || tome.compareTo("0")== 0)
				holder.numberLabel.setVisibility(View.GONE);
			else
			{
				holder.numberLabel.setVisibility(View.VISIBLE);
				holder.numberLabel.setText("t." + tome);
			}
			
			// STATUS ICON
			
			String loaned = rows.getLoan(position);
			boolean shownTag = false;
			// Clears the previous row's icon first, because the view may be recycled.
			holder.tag.setImageBitmap(null);
			// Icon priority: downloaded first, then loaned (non-empty loan), then wishlisted ("1")
			// for albums not owned, then digital for owned albums whose type is not "papier";
			// otherwise the tag is hidden.
			if (AlbumCollection.isDownloaded(rows.getAlbumId(position)))
			{
				holder.tag.setImageResource(R.drawable.icon_downloaded);
				shownTag = true;
			} 
			else
			{
				if((loaned == null) || (loaned.compareTo("") == 0))
				{
					if (!rows.isOwned(position))
					{
						String t = rows.getWishlisted(position);
						if ((t != null) && (t.compareTo("1") == 0))
						{
							holder.tag.setImageResource(R.drawable.icon_wishlist);
							shownTag = true;
						}
					}
					else if (rows.isOwned(position))
					{
						String t = rows.getType(position);
						if ((t != null) && (t.compareTo("papier") != 0))
						{
							holder.tag.setImageResource(R.drawable.icon_numeric);
							shownTag = true;
						}
					}
				}
				else
				{
					holder.tag.setImageResource(R.drawable.icon_pret);
					shownTag = true;
				}
			}
			holder.tag.setVisibility(shownTag ? View.VISIBLE : View.GONE);
			
			// FOLLOW ICON
			
			final String serieId = rows.getSeriesId(position);
			if ((serieId != null) && (BdBuzzDatabase.isFollowed(serieId)))
			{
				holder.follow.setVisibility(View.VISIBLE);
			}
			else
				holder.follow.setVisibility(View.GONE);
			
			// CLICK INTERCEPTOR
			
			holder.row.setContentDescription(""+position);
			// The position written into the content description is what onClick parses back, which
			// lets one listener serve every row.
			holder.row.setOnClickListener(this);

			return convertView;
		} 
		// series
		else if (viewType == 1)
		{
			// Series rows use their own layout; title2, follow and tag stay unset, and image holds
			// the follow pin.
			SeriesViewHolder holder;

			if (convertView == null)
			{
				holder = new SeriesViewHolder(this);
				View inflater = View.inflate(this.context, R.layout.collection_list_adapter_phone_serie, null);

				holder.title = (TextView) inflater.findViewById(R.id.clap_serie_row_titre);
				holder.row = (RelativeLayout) inflater.findViewById(R.id.clap_serie_row);
				holder.numberLabel = (TextView) inflater.findViewById(R.id.clap_serie_row_nb);
				holder.sectionName = (TextView) inflater.findViewById(R.id.clap_serie_section_name);
				holder.headLayout = (LinearLayout) inflater.findViewById(R.id.clap_serie_section_headLayout);
				holder.image = (ImageView) inflater.findViewById(R.id.clap_serie_row_pinSerie);
				
				ActionButtonStyler abs = ActionButtonStyler.getInstance();

				holder.sectionName.setTypeface(abs.boldFont);
				holder.numberLabel.setTypeface(abs.boldFont);
				holder.title.setTypeface(abs.boldFont);
				
				((RelativeLayout) inflater.findViewById(R.id.clap_serie_cell)).setOnTouchListener(new TouchBlockerSecond(this));
				inflater.setTag(holder);
				convertView = inflater;
			} 
			else 
			{
				holder = (SeriesViewHolder) convertView.getTag();
			}

			// SECTION NAME, HEADER
			
			String sectionLetter = rows.getSectionHeader(position);
			if (sectionLetter != null)
			{
				holder.sectionName.setText(sectionLetter);
				holder.headLayout.setVisibility(View.VISIBLE);
			} 
			else
			{
				holder.headLayout.setVisibility(View.GONE);
			}
			
			// TITLE
			
			holder.title.setText(rows.getSeriesSortKey(position));
			
			// NUMBER
			
			holder.numberLabel.setText(rows.getNumberLabel(position));

			// FOLLOW ICON
			
			if (BdBuzzDatabase.isFollowed(rows.getSeriesId(position)))
			{
				holder.image.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.image.setVisibility(View.GONE);
			}
				
			holder.row.setContentDescription(""+position);
			holder.row.setOnClickListener(this);

			return convertView;
		} 
		// authors
		else if(viewType == 2)
		{
			final SeriesViewHolder holder;

			if (convertView == null)
			{
				holder = new SeriesViewHolder(this);
				// Author rows reuse the album layout but hide the tome, the second title and the
				// status tag once, when the row is inflated, because no author row shows them.
				View li = View.inflate(this.context, R.layout.collection_list_adapter_phone, null);

				holder.sectionName = (TextView) li.findViewById(R.id.clap_section_name);
				holder.headLayout = (LinearLayout) li.findViewById(R.id.clap_section_headLayout);
				holder.row = (RelativeLayout) li.findViewById(R.id.clap_row);
				holder.image = (ImageView) li.findViewById(R.id.clap_row_iv);
				holder.numberLabel = (TextView) li.findViewById(R.id.clap_row_tome);
				holder.title = (TextView) li.findViewById(R.id.clap_row_titre);
				holder.title2 = (TextView) li.findViewById(R.id.clap_row_titre2);

				holder.numberLabel.setVisibility(View.GONE);
				holder.title2.setVisibility(View.GONE);
				((ImageView) li.findViewById(R.id.clap_row_tag)).setVisibility(View.GONE);
				
				ActionButtonStyler abs = ActionButtonStyler.getInstance();

				holder.sectionName.setTypeface(abs.boldFont);
				holder.numberLabel.setTypeface(abs.boldFont);
				holder.title.setTypeface(abs.boldFont);
				holder.title2.setTypeface(abs.defaultFont);

				((RelativeLayout) li.findViewById(R.id.clap_cell)).setOnTouchListener(new TouchBlockerFirst(this));
				li.setTag(holder);
				convertView = li;
			}
			else 
			{
				holder = (SeriesViewHolder) convertView.getTag();
			}
			
			// SECTION NAME, HEADER
			
			String sectionLetter = rows.getSectionHeader(position);
			if (sectionLetter != null)
			{
				holder.sectionName.setText(sectionLetter);
				holder.headLayout.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.headLayout.setVisibility(View.GONE);
			}

			// TITLE
			
			holder.title.setText(rows.getAuthorDisplayName(position));
			
			// IMAGE

			String tmp = rows.getAuthorPhotoUrl(position);
			rows.getAuthorId(position);
			
			if (tmp != null)
			{
				// Rewrites a path segment and the extension of the photo URL before loading; a
				// null URL skips this and gets the default cover.
				tmp = tmp.replaceAll("Couvertures", "thb_couv");
				tmp = tmp.replaceAll(".JPG", ".jpg");
			}

			if ((tmp != null) && (tmp.compareTo("") != 0))
			{
				// Here the tag holds the rewritten URL rather than an id, so a recycled view is
				// only reloaded when the URL differs.
				if ((holder.image.getTag() == null) || (tmp.compareTo((String)holder.image.getTag()) != 0))
				{
					holder.image.setTag(tmp);

					Main.appState.loadCover((String)holder.image.getTag(),
						this.context,
						
						holder.image,
						
						60,
						45,
						
						1);
				}
			}
			else
			{
				holder.image.setTag(null);
				holder.image.setImageResource(R.drawable.defaultcover_small);
			}
			
			// CLICK INTERCEPTOR

			holder.row.setContentDescription(""+position);
			holder.row.setOnClickListener(this);

			return convertView;
		}
		
		// Unknown view types produce no view.
		return null;
	}
	
	@Override
	public void notifyDataSetInvalidated()
	{
		super.notifyDataSetInvalidated();
	}
	
	public void onClick(View v)
	{
		// Reads back the position that getView stored as text.
		int position = Integer.parseInt(v.getContentDescription().toString());

		// Without an owner a click does nothing; for series and authors the owner is cast to
		// Collection to open the detail.
		if (this.owner != null)
		{
			if(viewType == 0)
			{
				// Albums open through the main activity, not through the owner.
				Album book = rows.getBook(position);
				Collection collection = (Collection)owner;
				Main.instance.openAlbum(book, "Collection");
			}
			else if(viewType == 1)
			{
				HashMap serie = rows.getSeriesCountInfo(position);
				((Collection)owner).openSerieDetail(serie);
			} 
			else if(viewType == 2)
			{
				HashMap author = rows.getAuthorInfo(position);
				((Collection)owner).openAuthorDetail(author);
			}
		}
	}
}
