/*
 * Shows other albums of a series in a paged cover strip. One constructor filters a list it is
 * given; the other hides the pager behind a progress bar and searches by series id, then
 * onResponse builds and filters the albums. Both paths end in showItems, which creates an
 * AlbumPagerAdapter and passes the list to the owning AlbumSheet. setLayoutMode rebuilds the
 * adapter with the same items, because the number of covers per page depends on the mode.
 */
package com.EvriTia.BdBuzz.album;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.web.SearchCallback;
import com.EvriTia.BdBuzz.web.SearchManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherAlbumView implements SearchCallback {
    public View root;
    private Context context;
    private AlbumListener owner;
    private Album serie;
    private int variant;

    private TextView title;
    private ProgressBar progressBar;
    ViewPager pager;
    private CirclePageIndicator pagerIndicator;
    private AlbumPagerAdapter adapter;
    /**
     * Read by resizePager and passed to each new adapter; it stays 0 until setLayoutMode is
     * called.
     */
    public int layoutMode;

    public OtherAlbumView(Context mContext, Album mSerie, AlbumListener isOwner, int mVariant, ArrayList albumList) {
        context = mContext;
        serie = mSerie;
        owner = isOwner;
        variant = mVariant;

        bindViews();

        title.setText("");
        progressBar.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.VISIBLE);
        pagerIndicator.setVisibility(View.VISIBLE);
        ArrayList recycled = new ArrayList();

        for(int i=0; i<albumList.size(); i++) {
            Album it = (Album) albumList.get(i);
            // An album is kept when the series volume is 0 or -1, or when both volumes are
            // positive, and only if it has an albumId. For example, a series with volume 3 drops
            // an album with volume 0.
            if((serie.volume > 0 && it.volume > 0) || serie.volume == 0 || serie.volume == -1) {
                if(it.albumId != null) {
                    recycled.add(it);
                }
            }
        }
        showItems(recycled);
    }

    public OtherAlbumView(Context mContext, Album mSerie, AlbumListener isOwner, int mVariant) {
        context = mContext;
        serie = mSerie;
        owner = isOwner;
        variant = mVariant;

        bindViews();

        title.setText("");
        progressBar.setVisibility(View.VISIBLE);
        pager.setVisibility(View.INVISIBLE);
        pagerIndicator.setVisibility(View.INVISIBLE);

        HashMap map = new HashMap();
        map.put("IdSerie", serie.serieId);
        // Variant 1 narrows the search with two extra criteria; any other variant searches by
        // series id alone.
        if(variant == 1) {
            map.put("sourceTarget", "bdBuzz");
            map.put("Numerique", "012");
        }
        SearchManager.getInstance().search(map, 1, this);
    }

    private void bindViews() {
        root = View.inflate(context, R.layout.album_otheralbum, null);
        title = (TextView) root.findViewById(R.id.albumOtherAlbum_text);
        progressBar = (ProgressBar) root.findViewById(R.id.albumOtherAlbum_progressBar);
        pager = (ViewPager) root.findViewById(R.id.albumOtherAlbum_viewPager);
        pagerIndicator = (CirclePageIndicator) root.findViewById(R.id.albumOtherAlbum_pagerIndicator);

        resizePager();

        pager.setOnTouchListener(new ParentTouchListener(this));
        pager.addOnPageChangeListener(new PagerScrollListener(this));
    }

    private void showItems(ArrayList mItems) {
        resizePager();

        adapter = new AlbumPagerAdapter(context, mItems, owner, layoutMode);
        pager.setAdapter(adapter);
        pagerIndicator.setViewPager(pager);

        ((AlbumSheet) owner).setAlbumList(mItems);
    }

    /**
     * Only extra-large screens are resized. The cell width is (side − toPx(20) − toPx(10) per gap)
     * / columns, truncated by integer division, and the height is 1.5 times that width. For
     * example, side 1200 with toPx giving 40 and 80 for 4 gaps gives 1080 / 5 = 216 and a height
     * of 324.
     */
    private void resizePager() {
        if(Main.isXLargeScreen()) {
            int columns = 5;
            int maxSize = ScreenInfo.shorterSide;
            if(layoutMode == 2) {
                columns = 7;
                maxSize = ScreenInfo.longerSide;
            }
            maxSize -= ScreenInfo.toPx(20);
            maxSize -= ScreenInfo.toPx(10 * (columns-1));

            double w = maxSize / columns;
            pager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (w * 1.5)));
        }
    }

    @Override
    public void onResponse(Object data) {
        progressBar.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.VISIBLE);
        pagerIndicator.setVisibility(View.VISIBLE);

        // Each entry must be a HashMap, or the cast in the loop throws.
        ArrayList rawData = (ArrayList) data;
        ArrayList parsedData = new ArrayList();

        for(int i=0; i<rawData.size(); i++) {
            Album a = new Album(context);
            a.loadFromMap((HashMap)rawData.get(i));

            if((serie.volume > 0 && a.volume > 0) || serie.volume == 0 || serie.volume == -1) {
                if(a.albumId != null) {
                    parsedData.add(a);
                }
            }
        }

        // This empties the caller's list after it has been copied into Album objects.
        rawData.clear();

        showItems(parsedData);
    }

    @Override
    public void onError(String error) {
        // The pager stays hidden, and the error text takes the title's place.
        title.setText(error);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setLayoutMode(int mode) {
         layoutMode = mode;
         resizePager();

        int currentPage = pager.getCurrentItem();
        pager.setAdapter(null);
        ArrayList itemList = new ArrayList();

        if(adapter != null && adapter.items != null) {
            itemList = adapter.items;
        }

        adapter = new AlbumPagerAdapter(context, itemList, owner, layoutMode);
        pager.setAdapter(adapter);

        int newCount = adapter.getCount();
        int correctedPage = currentPage;
        // Only a page strictly greater than the new count is lowered. For example, with 9 albums
        // on page 2 going from 4 to 7 per page, the count becomes 2 and page 2 is passed on
        // unchanged.
        if(currentPage > newCount) {
            correctedPage = newCount;
        }
        pager.setCurrentItem(correctedPage);
        pagerIndicator.setViewPager(pager);
    }
}
