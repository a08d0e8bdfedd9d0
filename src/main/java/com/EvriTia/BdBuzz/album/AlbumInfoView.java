/*
 * Shows one album's catalogue details (title, series, volume, people, publisher, release date,
 * identifiers, collection, pages, format) in an inflated layout that switches between a fixed
 * height and its full content height. The constructor runs init, which inflates the layout.
 * findViews then caches and styles the rows, and bindAlbum fills them from the Album and applies
 * the height through updateLayout. The collapsed flag is shared by bindAlbum, setCollapsed and
 * onClick, and each change is followed by updateLayout. That method reads root and fadingView, so
 * findViews must have run first.
 */
package com.EvriTia.BdBuzz.album;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

import app.util.strings.StringHelper;

public class AlbumInfoView implements View.OnClickListener {

	private Album album;

	public View root;

    private TextView titleView;
    private TextView seriesView;
    private TextView tomeView;
    private TextView authorView;
    private TextView illustratorView;
    private TextView colorView;
    private TextView editView;
    private TextView dpView;
    private TextView isbnView;
    private TextView eanPaperView;
    private TextView eanDigitalView;
    private TextView collectionView;
    private TextView pagesView;
    private TextView formatView;

    private LinearLayout isbnLayout;
    private LinearLayout eanLayout;
    private LinearLayout eanNumLayout;

	private View fadingView;

	private Context context;
	private boolean collapsed;
	private boolean expandable;
	/**
	 * Height in dp used while not collapsed; init always replaces the default 100 with the
	 * constructor argument.
	 */
	private int heightDp = 100;

	/**
	 * Same as the four-argument constructor with expandable set to true, so this view is always
	 * inflated and bound.
	 */
	public AlbumInfoView(Context context, Album album, int height) {
		init(context, album, height, true);
	}

    public AlbumInfoView(Context context, Album album, int height, boolean expandable) {
        init(context, album, height, expandable);
    }

	/**
	 * When collapsed is true the root wraps its content and the fading overlay is gone. When false
	 * the root is clamped to heightDp converted to pixels and the overlay is shown over the
	 * cut-off content. LinearLayout.LayoutParams are used, so the root is expected to sit in a
	 * LinearLayout.
	 */
	private void updateLayout() {
		if (collapsed) {
			root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					ScreenInfo.toPx(heightDp)));
		}

		fadingView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
	}

	private void init(Context context, Album album, int height, boolean expandable) {
		this.context = context;
		this.album = album;
        this.heightDp = height;
        this.expandable = expandable;

        // Only the expandable path inflates and binds; with expandable false, root and every
        // cached view stay null.
        if (expandable) {


            root = View.inflate(this.context,
                    R.layout.album_info_general, null);

            // Starts in the fixed-height state; bindAlbum sets this again before calling
            // updateLayout.
            collapsed = false;
            findViews();

            bindAlbum();

        }
	}

    /**
     * Values get the regular weight: the platform default at 19sp on extra-large screens, the
     * styler's default font at 17sp otherwise. A null view is skipped, so rows missing from a
     * layout variant are tolerated.
     */
    private void applyBodyStyle(TextView textView) {
        if (textView == null) return;
        if (Main.isXLargeScreen()) {
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextSize(19f);
        } else {
            textView.setTypeface(ActionButtonStyler.getInstance().defaultFont);
            textView.setTextSize(17f);
        }
    }

    /**
     * Labels use the same sizes as values but in bold: the platform bold face on extra-large
     * screens, the styler's bold font otherwise.
     */
    private void applyLabelStyle(TextView textView) {
        if (textView == null) return;
        if (Main.isXLargeScreen()) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(19f);
        } else {
            textView.setTypeface(ActionButtonStyler.getInstance().boldFont);
            textView.setTextSize(17f);
        }
    }

	/**
	 * The title, series and volume rows are null-checked and the rest are not, so the layout has
	 * to contain every other row.
	 */
	public void bindAlbum() {

        if (titleView != null) {
            titleView.setText(album.getNormalizedTitle());
        }
        if (seriesView != null) {
            seriesView.setText(album.getNormalizedSerieTitle());
        }
        // A negative volume leaves the row empty; a volume of 3 is shown as "3".
        if (tomeView != null) {
            if (album.volume >= 0) {
                tomeView.setText(StringHelper.newBuilder("")
                        .append(album.volume).toString());
            } else {
                tomeView.setText("");
            }
        }

        // A role missing from the search data leaves its name null: the row is then empty.
        authorView.setText(album.author == null ? "" : album.author.trim());
        illustratorView.setText(album.illustrator == null ? "" : album.illustrator.trim());
        colorView.setText(album.colorist == null ? "" : album.colorist.trim());
        editView.setText(album.publisher);
        dpView.setText(album.releaseDate);

		// Set first from the ISBN; the paper-only branch below overwrites it.
		isbnView.setText(album.isbn);
        // A blank digital EAN picks the single ISBN row; otherwise both EAN rows are shown. In
        // both branches the paper EAN falls back to the ISBN when blank, e.g. eanPaper "" with
        // isbn "X" shows "X".
        if (AppUtils.isBlank(album.eanDigital)) {
            // Paper version only, display "ISBN"
            isbnLayout.setVisibility(View.VISIBLE);
            eanLayout.setVisibility(View.GONE);
            eanNumLayout.setVisibility(View.GONE);
            isbnView.setText(AppUtils.isBlank(album.eanPaper) ? album.isbn : album.eanPaper);
        } else {
            // Digital & Paper versions : display "EAN paper" and "EAN digital"
            isbnLayout.setVisibility(View.GONE);
            eanLayout.setVisibility(View.VISIBLE);
            eanNumLayout.setVisibility(View.VISIBLE);
            eanPaperView.setText(AppUtils.isBlank(album.eanPaper) ? album.isbn : album.eanPaper);
            eanDigitalView.setText(album.eanDigital);
        }

        collectionView.setText(album.collection);
        pagesView.setText(StringHelper.newBuilder("")
                .append(album.pages).toString());
        formatView.setText(album.format);

        // Rebinding always returns to the fixed-height state. updateLayout is skipped when not
        // expandable because it needs root and fadingView.
        collapsed = false;
        if (expandable) updateLayout();
	}
	
	/**
	 * Caches the value views by id, styles labels and values, and looks up the identifier rows and
	 * the fading overlay that bindAlbum and updateLayout rely on. Label views are looked up only
	 * for styling and are not kept.
	 */
	public void findViews() {
        titleView = (TextView) root.findViewById(R.id.albumInfoGeneral_Titre);
        seriesView = (TextView) root.findViewById(R.id.albumInfoGeneral_Serie);
        tomeView = (TextView) root.findViewById(R.id.albumInfoGeneral_Tome);
        authorView = (TextView) root.findViewById(R.id.albumInfoGeneral_Auteur);
        illustratorView = (TextView) root.findViewById(R.id.albumInfoGeneral_Illust);
        colorView = (TextView) root.findViewById(R.id.albumInfoGeneral_Color);
        editView = (TextView) root.findViewById(R.id.albumInfoGeneral_Edit);
        dpView = (TextView) root.findViewById(R.id.albumInfoGeneral_DP);
        isbnView = (TextView) root.findViewById(R.id.albumInfoGeneral_ISBN);
        eanPaperView = (TextView) root.findViewById(R.id.albumInfoGeneral_ean_papier);
        eanDigitalView = (TextView) root.findViewById(R.id.albumInfoGeneral_eanNumerique);
        collectionView = (TextView) root.findViewById(R.id.albumInfoGeneral_Collec);
        pagesView = (TextView) root.findViewById(R.id.albumInfoGeneral_Page);
        formatView = (TextView) root.findViewById(R.id.albumInfoGeneral_Format);

        // Label Styling
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Titre_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Serie_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Tome_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Auteur_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Illust_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Color_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Edit_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_DP_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_ISBN_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_ean_papier_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_eanNumerique_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Collec_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Page_an));
        applyLabelStyle((TextView) root.findViewById(R.id.albumInfoGeneral_Format_an));

        applyBodyStyle(titleView);
        applyBodyStyle(seriesView);
        applyBodyStyle(tomeView);
        applyBodyStyle(authorView);
        applyBodyStyle(illustratorView);
        applyBodyStyle(colorView);
        applyBodyStyle(editView);
        applyBodyStyle(dpView);
        applyBodyStyle(isbnView);
        applyBodyStyle(eanPaperView);
        applyBodyStyle(eanDigitalView);
        applyBodyStyle(collectionView);
        applyBodyStyle(pagesView);
        applyBodyStyle(formatView);

        // ISBN layouts
        isbnLayout = (LinearLayout) root.findViewById(R.id.albumInfoGeneral_isbnLayout);
        eanLayout = (LinearLayout) root.findViewById(R.id.albumInfoGeneral_eanLayout);
        eanNumLayout = (LinearLayout) root.findViewById(R.id.albumInfoGeneral_eanNumLayout);

        fadingView = root.findViewById(R.id.album_resume_fading);

        TextView readNextVTitle = (TextView) root
                .findViewById(R.id.readNext_text);
        // The read-next caption may be absent from this layout, hence the null check.
        if (readNextVTitle != null) {
            readNextVTitle.setTypeface(ActionButtonStyler.getInstance().defaultFont);
        }

		// Only an expandable view toggles its height on tap.
		if (expandable) {
            root.setOnClickListener(this);
        }
	}

	/**
	 * Replaces the album and refreshes every row, which also resets the view to the fixed height.
	 */
	public void setAlbum(Album album) {
		this.album = album;
		bindAlbum();
	}

    /**
     * Needs an inflated root; true shows the full content, false the fixed height.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        updateLayout();
    }

	@Override
	public void onClick(View v) {
		// Each tap flips between the full content and the fixed height.
		collapsed = !collapsed;
		updateLayout();
	}

}
