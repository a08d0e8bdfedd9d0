/*
 * Turns the rows of a database cursor, read through an AlbumCursor built with the same mode, into
 * list rows of one of three kinds chosen by mode: albums with cover, volume and status icon (0),
 * series with a count and a followed pin (1), and authors with name and photo (2). getView
 * inflates a row only when no recycled view is given, caches its widgets in a RowViewHolder kept
 * as the view's tag, and fills it by position on every call. Each row carries its position in its
 * content description, and onClick reads it back to open the matching detail through the listener
 * or Main.instance. Image loads report back to this adapter, which acts only on failure.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.CoverImageLoader;

import java.util.HashMap;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Adapter used for the collection lists, depending on the mode:
 * <ul>
 * <li>0: albums
 * <li>1: series
 * <li>2: authors
 * </ul>
 */
public class CollectionAdapter2 extends BaseAdapter implements View.OnClickListener, ImageLoadingListener {
    /**
     * Wraps the cursor with the same mode as this adapter; getCount, getView and onClick all look
     * data up in it by list position.
     */
    private AlbumCursor dataSource;
    private Context context;
    /**
     * When null, clicks do nothing; otherwise onClick casts it to Collection.
     */
    Marker listener;
    /**
     * Any value other than 0, 1 or 2 makes getView return null.
     */
    int mode;

    /**
     * The context is kept for inflating rows and for loading images.
     */
    public CollectionAdapter2(Cursor cursor, Context currentContext, int mode, Marker listener) {
        super();
        this.listener = listener;
        this.mode = mode;
        dataSource = new AlbumCursor(cursor, mode);
        context = currentContext;
    }

    @Override
    protected void finalize() throws Throwable {
        dataSource = null;
        super.finalize();
    }

    @Override
    public int getCount() {
        MettanLogger.logError("getCount");
        int i = dataSource.getCount();
        MettanLogger.logError("getCountEnd");
        return i;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The id is the position itself, so a row's id changes whenever rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All three mode branches follow the same order: obtain a row (inflate or reuse), set or hide
     * the section header, fill the row fields, then store the position and the click listener.
     * Reuse relies on every recycled convertView coming from the same branch, which holds while
     * mode stays as set in the constructor.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        View parentlayout;
        String sectionHeader;
        MettanLogger.logErrorWithTag("MTMODIF", "getView");
        if (mode == 0) {
            //On affiche la fiche d'un livre avec sa couverture
            if (convertView == null) {
                // inflate the row layout
                holder = new RowViewHolder(this);
                parentlayout = View.inflate(context, R.layout.collection_list_adapter_phone, null);
                //Section
                holder.sectionName = (TextView) parentlayout.findViewById(R.id.clap_section_name);
                holder.sectionHeader = (LinearLayout) parentlayout.findViewById(R.id.clap_section_headLayout);

                holder.rowLayout = (RelativeLayout) parentlayout.findViewById(R.id.clap_row);
                holder.rowImage = (ImageView) parentlayout.findViewById(R.id.clap_row_iv);

                holder.rowCountView = (TextView) parentlayout.findViewById(R.id.clap_row_tome);
                holder.rowTitle = (TextView) parentlayout.findViewById(R.id.clap_row_titre);
                holder.rowSubtitle = (TextView) parentlayout.findViewById(R.id.clap_row_titre2);
                holder.rowTagImage = (ImageView) parentlayout.findViewById(R.id.clap_row_tag);

                ActionButtonStyler styler = ActionButtonStyler.getInstance();
                holder.sectionName.setTypeface(styler.boldFont);
                holder.rowCountView.setTypeface(styler.boldFont);
                holder.rowTitle.setTypeface(styler.boldFont);
                holder.rowSubtitle.setTypeface(styler.defaultFont);

                RelativeLayout cellLayout = (RelativeLayout) parentlayout.findViewById(R.id.clap_cell);
                cellLayout.setOnTouchListener(new NoOpTouchListenerB(this));
                // Tagging the holder lets later calls that receive this view as convertView skip
                // inflation and the findViewById lookups.
                parentlayout.setTag(holder);
            } else {
                // Reuse the recycled row
                parentlayout = convertView;
                holder = (RowViewHolder) parentlayout.getTag();
            }
            // Section processing
            sectionHeader = dataSource.getSectionHeader(position);
            // The header is set both ways because a recycled row may still show the section bar of
            // the position it displayed before.
            if (sectionHeader != null) {
                // Détection d'un changement de section
                // celle ci est différente de la section précédente alors on l'affiche.
                holder.sectionName.setText(sectionHeader);
                holder.sectionHeader.setVisibility(View.VISIBLE);
            } else {
                holder.sectionHeader.setVisibility(View.GONE);
            }

            // Rows setup
            holder.rowTitle.setText(dataSource.getTitleSortKey(position));
            holder.rowSubtitle.setText(dataSource.getSeriesSortKey(position));
            // load the album photo
            String couv = dataSource.getCoverUrl(position, 0);

            final String album = dataSource.getAlbumId(position);
            if (album != null) {
                MettanLogger.logInfoWithTag("MT02", "load img " + album);
                // The image tag holds the album id last requested for this view, so a load starts
                // only when it changes: a recycled view tagged "A" shown again for "A" keeps its
                // image, while for "B" it is retagged and loaded. With a null album id the view
                // keeps its previous image and tag.
                if (holder.rowImage.getTag() == null || album.compareTo((String) holder.rowImage.getTag()) != 0) {
                    holder.rowImage.setTag(album);
                    // The 45 by 60 size goes through ScreenInfo.toPx, and this adapter is passed
                    // as listener so failures reach onLoadingFailed.
                    CoverImageLoader.displayImageWithListener(couv, context, holder.rowImage, new ImageSize(ScreenInfo.toPx(45), ScreenInfo.toPx(60)), true, 2, this);
                }
            }

            // Affichage du numero ou du tome
            String tome = dataSource.getTome(position);
            // The volume label shows only for a value other than null, empty or "0": "5" gives
            // "t.5", while "0" hides the label.
            if (tome != null && tome.compareTo("") != 0 && tome.compareTo("0") != 0) {
                holder.rowCountView.setVisibility(View.VISIBLE);
                holder.rowCountView.setText("t." + tome);
            } else {
                holder.rowCountView.setVisibility(View.GONE);
            }
            // Adding suitable decoration
            holder.rowTagImage.setImageBitmap(null);
            String loan = dataSource.getLoan(position);
            //télécharger > pret > WL > (fisique, tablette)
            if (AlbumCollection.isDownloaded(dataSource.getAlbumId(position))) {
                holder.rowTagImage.setImageResource(R.drawable.icon_downloaded);
            } else if (loan != null && loan.compareTo("") != 0) {
                holder.rowTagImage.setImageResource(R.drawable.icon_pret);
            } else if (!dataSource.isOwned(position)) {
                String whishlistedAlbum = dataSource.getWishlisted(position);
                if (whishlistedAlbum != null && whishlistedAlbum.compareTo("" + 1) == 0) {
                    holder.rowTagImage.setImageResource(R.drawable.icon_wishlist);
                }
            } else if (dataSource.isOwned(position)) {
                String type = dataSource.getType(position);
                if (type != null && type.compareTo("papier") != 0) {
                    holder.rowTagImage.setImageResource(R.drawable.icon_numeric);
                }
            }

            // The position is stored as text in the content description; onClick parses it back,
            // which is how a tap is mapped to its row.
            holder.rowLayout.setContentDescription("" + position);
            holder.rowLayout.setOnClickListener(this);

            return parentlayout;
        } else if (mode == 1) {
            //On affiche la fiche d'une série : nombre de livres, pin's
            if (convertView == null) {
                // inflate the row layout
                holder = new RowViewHolder(this);
                // Series rows use their own layout and a different cell touch listener, and they
                // have no subtitle or tag image.
                parentlayout = View.inflate(context, R.layout.collection_list_adapter_phone_serie, null);
                //Section
                holder.rowTitle = (TextView) parentlayout.findViewById(R.id.clap_serie_row_titre);
                holder.rowLayout = (RelativeLayout) parentlayout.findViewById(R.id.clap_serie_row);
                holder.rowCountView = (TextView) parentlayout.findViewById(R.id.clap_serie_row_nb);
                holder.sectionName = (TextView) parentlayout.findViewById(R.id.clap_serie_section_name);
                holder.sectionHeader = (LinearLayout) parentlayout.findViewById(R.id.clap_serie_section_headLayout);
                holder.rowImage = (ImageView) parentlayout.findViewById(R.id.clap_serie_row_pinSerie);

                ActionButtonStyler styler = ActionButtonStyler.getInstance();
                holder.sectionName.setTypeface(styler.boldFont);
                holder.rowCountView.setTypeface(styler.defaultFont);
                holder.rowTitle.setTypeface(styler.defaultFont);

                RelativeLayout cellLayout = (RelativeLayout) parentlayout.findViewById(R.id.clap_serie_cell);
                cellLayout.setOnTouchListener(new TouchConsumer(this));
                parentlayout.setTag(holder);
            } else {
                // Reuse the recycled row
                parentlayout = convertView;
                holder = (RowViewHolder) parentlayout.getTag();
            }
            // Section processing
            sectionHeader = dataSource.getSectionHeader(position);
            if (sectionHeader != null) {
                // Détection d'un changement de section
                // celle ci est différente de la section précédente alors on l'affiche.
                holder.sectionName.setText(sectionHeader);
                holder.sectionHeader.setVisibility(View.VISIBLE);
            } else {
                holder.sectionHeader.setVisibility(View.GONE);
            }

            // Rows setup
            holder.rowTitle.setText(dataSource.getSeriesSortKey(position));
            // The title comes from the series sort key and the count text from getNumberLabel.
            holder.rowCountView.setText(dataSource.getNumberLabel(position));

            String serie = dataSource.getSeriesId(position);
            // The pin is set visible or gone on each call so that a recycled row does not keep the
            // follow state of another series.
            if (BdBuzzDatabase.isFollowed(serie)) {
                holder.rowImage.setVisibility(View.VISIBLE);
            } else {
                holder.rowImage.setVisibility(View.GONE);
            }
            holder.rowLayout.setContentDescription("" + position);
            holder.rowLayout.setOnClickListener(this);

            return parentlayout;
        } else if (mode == 2) {

            //On affiche la fiche d'un auteur
            if (convertView == null) {
                // inflate the row layout
                holder = new RowViewHolder(this);
                // Author rows reuse the album layout and hide the volume, subtitle and tag widgets
                // once, at inflation; nothing in this branch shows them again, so recycled author
                // rows keep them hidden.
                parentlayout = View.inflate(context, R.layout.collection_list_adapter_phone, null);
                //Section
                holder.sectionName = (TextView) parentlayout.findViewById(R.id.clap_section_name);
                holder.sectionHeader = (LinearLayout) parentlayout.findViewById(R.id.clap_section_headLayout);

                holder.rowLayout = (RelativeLayout) parentlayout.findViewById(R.id.clap_row);
                holder.rowImage = (ImageView) parentlayout.findViewById(R.id.clap_row_iv);

                holder.rowCountView = (TextView) parentlayout.findViewById(R.id.clap_row_tome);
                holder.rowCountView.setVisibility(View.GONE);//on n'affiche pas le tome
                holder.rowTitle = (TextView) parentlayout.findViewById(R.id.clap_row_titre);
                holder.rowSubtitle = (TextView) parentlayout.findViewById(R.id.clap_row_titre2);
                holder.rowSubtitle.setVisibility(View.GONE);
                ImageView tagImage = (ImageView) parentlayout.findViewById(R.id.clap_row_tag); //DRAPEAU
                tagImage.setVisibility(View.GONE);

                ActionButtonStyler styler = ActionButtonStyler.getInstance();
                holder.sectionName.setTypeface(styler.boldFont);
                holder.rowTitle.setTypeface(styler.defaultFont);

                RelativeLayout cellLayout = (RelativeLayout) parentlayout.findViewById(R.id.clap_cell);
                cellLayout.setOnTouchListener(
                        new NoOpTouchListener(this));
                parentlayout.setTag(holder);
            } else {
                // Reuse the recycled row
                parentlayout = convertView;
                holder = (RowViewHolder) parentlayout.getTag();
            }
            // Section processing
            sectionHeader = dataSource.getSectionHeader(position);
            if (sectionHeader != null) {

                // Détection d'un changement de section
                // celle ci est différente de la section précédente alors on l'affiche.
                holder.sectionName.setText(sectionHeader);
                holder.sectionHeader.setVisibility(View.VISIBLE);
            } else {
                //sinon on n'affiche pas
                holder.sectionHeader.setVisibility(View.GONE);
            }

            // Rows setup
            holder.rowTitle.setText(dataSource.getAuthorDisplayName(position));
            // load the author photo
            String couv = dataSource.getAuthorPhotoUrl(position);
            // The image tag key is "aut_" plus the author id, for example "aut_12", and it is
            // compared below the same way album ids are in mode 0.
            String preLoadPage = "aut_" + dataSource.getAuthorId(position);

            if (couv != null) {
                // Rewrites the photo path to another folder and a lower-case extension:
                // ".../Couvertures/x.JPG" becomes ".../thb_couv/x.jpg". A null URL is passed on to
                // the loader unchanged.
                couv = couv.replaceAll("Couvertures", "thb_couv");
                couv = couv.replaceAll(".JPG", ".jpg");
            }

            if (preLoadPage != null && preLoadPage.compareTo("") != 0 && preLoadPage.compareTo("0") != 0) {

                if (holder.rowImage.getTag() == null || preLoadPage.compareTo((String) holder.rowImage.getTag()) != 0) {
                    holder.rowImage.setTag(preLoadPage);
                    CoverImageLoader.displayImageWithListener(couv, context, holder.rowImage, new ImageSize(ScreenInfo.toPx(45), ScreenInfo.toPx(60)), true, 2, this);
                }
            } else {
                // Falls back to the bundled small default cover.
                holder.rowImage.setImageResource(R.drawable.defaultcover_small);
            }
            holder.rowLayout.setContentDescription("" + position);
            holder.rowLayout.setOnClickListener(this);
            return parentlayout;
        }
        // Reached only for a mode other than 0, 1 or 2.
        return null;
    }

    /**
     * In the image loader's listener contract the first argument is the requested image URI; it
     * and the target view are handed to CoverImageLoader.loadCoverFallback.
     */
    @Override
    public void onLoadingFailed(String annuaireId, View theView, FailReason noise) {
        CoverImageLoader.loadCoverFallback(annuaireId, theView);
    }

    /**
     * Cancelled, completed and started loads need no action here.
     */
    @Override
    public void onLoadingCancelled(String annuaireId, View theView) {
    }

    @Override
    public void onLoadingComplete(String annuaireId, View arg0, Bitmap arg1) {
    }

    @Override
    public void onLoadingStarted(String annuaireId, View theView) {
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {

        // The content description is the position stored in getView; a non-numeric value would
        // make parseInt throw NumberFormatException.
        int albumPosition = Integer.parseInt(v.getContentDescription()
                .toString());
        // A non-null listener must be a Collection in every mode, because each branch casts it.
        if (listener != null) {
            if (mode == 0) {
                // Albums open through Main.instance, with "Collection" as the second argument.
                Album thisBook = dataSource.getBook(albumPosition);

                Collection collection = (Collection) listener;
                Main.instance.openAlbum(thisBook, "Collection");

            } else if (mode == 1) {

                // The series and author detail screens receive the map that dataSource builds for
                // that position.
                HashMap<String, String> result = dataSource.getSeriesCountInfo(albumPosition);

                ((Collection) listener).openSerieDetail(result);

            } else if (mode == 2) {
                HashMap<String, String> result = dataSource.getAuthorInfo(albumPosition);

                ((Collection) listener).openAuthorDetail(result);
            }
        }
    }
}
