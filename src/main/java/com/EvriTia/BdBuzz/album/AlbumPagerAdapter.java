/*
 * Pages a flat album list for a ViewPager, with 4, 5 or 7 covers per page depending on screen size
 * and layout mode. instantiateItem pops a detached page from the recycled stack, or inflates one
 * and tags it with a PagerViewHolder, then loadImage binds each slot to an album index.
 * destroyItem clears the slots and pushes the page back on the stack. Each cover keeps its album
 * index as a tag, which onClick uses to pass the tapped album to the owning AlbumSheet.
 */
package com.EvriTia.BdBuzz.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.model.Album;

import java.util.ArrayList;
import java.util.Stack;

public class AlbumPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    public ArrayList items;
    private AlbumListener owner;
    /**
     * Holds detached page views for reuse; each entry still carries its PagerViewHolder as tag,
     * which instantiateItem reads back after pop.
     */
    private Stack recycled = new Stack();
    private int layoutMode;

    public AlbumPagerAdapter(Context mContext, ArrayList contents, AlbumListener listener, int mLayoutMode) {
        owner = listener;
        context = mContext;
        items = contents;
        layoutMode = mLayoutMode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object objectView){
        View pagerView = (View)objectView;

        PagerViewHolder holder = (PagerViewHolder) pagerView.getTag();

        // Clearing the URL tag as well as the bitmap matters: loadImage skips loading when the tag
        // already equals the new URL, so without this a reused page showing the same album would
        // stay blank.
        holder.cover1.setImageBitmap(null);
        holder.cover1.setTag(null);
        holder.cover2.setImageBitmap(null);
        holder.cover2.setTag(null);
        holder.cover3.setImageBitmap(null);
        holder.cover3.setTag(null);
        holder.cover4.setImageBitmap(null);
        holder.cover4.setTag(null);

        // cover5 to cover7 are null when the inflated layout has no view with that id, so every
        // use of them is guarded.
        if(holder.cover5 != null) {
            holder.cover5.setImageBitmap(null);
            holder.cover5.setTag(null);
        }
        if(holder.cover6 != null) {
            holder.cover6.setImageBitmap(null);
            holder.cover6.setTag(null);
        }
        if(holder.cover7 != null) {
            holder.cover7.setImageBitmap(null);
            holder.cover7.setTag(null);
        }

        container.removeView(pagerView);

        recycled.push(pagerView);
    }

    @Override
    public int getCount() {
        // Doubles avoid integer division before the ceiling: 9 albums at 4 per page give
        // ceil(2.25) = 3 pages, and the last page holds a single cover.
        double itemCount = items.size();
        double albumPerpage = getItemsPerPage();
        return (int) Math.ceil(itemCount / albumPerpage);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position ){
        MettanLogger.logError("instantiateItem");
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService("layout_inflater");
        View pagerView;
        PagerViewHolder holder;

        if(recycled.isEmpty()) {
            pagerView = inflater.inflate(R.layout.album_otheralbumpager, null);
            holder = new PagerViewHolder(this);

            holder.cover1 = (ImageView) pagerView.findViewById(R.id.albumOtherAlbumPager_img1);
            holder.cover2 = (ImageView) pagerView.findViewById(R.id.albumOtherAlbumPager_img2);
            holder.cover3 = (ImageView) pagerView.findViewById(R.id.albumOtherAlbumPager_img3);
            holder.cover4 = (ImageView) pagerView.findViewById(R.id.albumOtherAlbumPager_img4);
            holder.cover5 = (ImageView) pagerView.findViewById(R.id.albumOtherAlbumPager_img5);
            holder.cover6 = (ImageView) pagerView.findViewById(R.id.albumOtherAlbumPager_img6);
            holder.cover7 = (ImageView) pagerView.findViewById(R.id.albumOtherAlbumPager_img7);

            holder.cover1.setOnClickListener(this);
            holder.cover2.setOnClickListener(this);
            holder.cover3.setOnClickListener(this);
            holder.cover4.setOnClickListener(this);
            if(holder.cover5 != null) {
                 holder.cover5.setOnClickListener(this);
            }
            if(holder.cover6 != null) {
                 holder.cover6.setOnClickListener(this);
            }
            if(holder.cover7 != null) {
                holder.cover7.setOnClickListener(this);
            }

            pagerView.setTag(holder);
        } else {
            pagerView = (View) recycled.pop();
            holder = (PagerViewHolder) pagerView.getTag();
        }

        int albumPerpage = getItemsPerPage();
        // With 4 per page, page 2 starts at index 8 and fills slots 8 to 11; endIndex is the index
        // of the fifth slot.
        int startIndex = position * albumPerpage;
        int endIndex = startIndex + 4;

        MettanLogger.logError("on set img de " + startIndex + "a " + endIndex);

        loadImage(holder.cover1, startIndex);
        loadImage(holder.cover2, startIndex + 1);
        loadImage(holder.cover3, startIndex + 2);
        loadImage(holder.cover4, startIndex + 3);
        if(holder.cover5 != null) {
            loadImage(holder.cover5, endIndex);
        }
        if(holder.cover6 != null) {
            loadImage(holder.cover6, startIndex + 5);
        }
        if(holder.cover7 != null) {
            loadImage(holder.cover7, startIndex + 6);
        }

        container.addView(pagerView);

        return pagerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == (View) obj;
    }

    /**
     * Gives 7 on extra-large screens in layout mode 2, 5 on other extra-large or large screens,
     * and 4 otherwise. getCount and every page start index depend on this value.
     */
    public int getItemsPerPage() {
        if(Main.isXLargeScreen()) {
            if(layoutMode == 2) {
                return 7;
            } else {
                return 5;
            }
        } else if(Main.isLargeScreen()) {
            return 5;
        }

        return 4;
    }

    public void loadImage(ImageView im, int index) {
        im.setImageBitmap(null);
        // An index past the end of the list leaves the slot empty and drops its index tag, so
        // onClick ignores taps on it.
        if(index < items.size()) {
            String url = ((Album)items.get(index)).getCoverUrl(0);
            String oldUrl = (String) im.getTag();
            // A load is requested only when the slot's URL tag differs from the album's first
            // cover URL, so binding the same album again does not fetch it again.
            if(oldUrl == null || oldUrl.compareTo(url) != 0) {
                MettanLogger.logWarningWithTag("MT02", "set img " + url);
                im.setTag(url);

                im.setTag(R.id.tag_key1, index);
                Main.appState.loadCoverForSerie(url,
                    context,
                    im,
                    500,
                    800,
                    url,
                    2,
                    1);
            }
        } else {
            im.setTag(R.id.tag_key1, null);
        }
    }

    @Override
    public void onClick(View v) {
        int index = -1;
        Integer test = (Integer) v.getTag(R.id.tag_key1);
        if(test != null) {
            index = test;
        }
        // The index tag is null for slots that were never bound or were bound past the end. The
        // size check covers a list that shrank after binding. The cast needs the listener to be an
        // AlbumSheet.
        if(index > -1 && index < items.size()) {
            Album clickedAlbum = ((Album)items.get(index));
            ((AlbumSheet)owner).setAlbum(clickedAlbum);
        }
    }
}
