/*
 * Shows a fetched wish list. The raw list is wrapped in an AlbumList, and each row shows the cover
 * thumbnail, title, series and volume label. An availability marker appears only when the album is
 * in the collection. Rows are recycled through a WishlistHolder kept in each view's tag.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AlbumList;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;

import java.util.ArrayList;

public class WishlistAdapter extends BaseAdapter {

    private AlbumList items;
    private Context context;


    public WishlistAdapter(ArrayList pwishlistJson, Context context) {

        this.items = new AlbumList(pwishlistJson);
        this.context = context;
    }

    @Override
    public int getCount() {

        return this.items != null ? this.items.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {

        if (this.items != null) {
            return this.items.getItem(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {

        // Ids are row positions, so an id follows the position, not the album.
        return Long.valueOf(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        WishlistHolder holder;

        if (convertView == null) {

            convertView = View.inflate(this.context, R.layout.showuserwishlist_wishlistcell, null);
            holder = new WishlistHolder(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.showUserWishListCell_img);
            holder.title = (TextView) convertView.findViewById(R.id.showUserWishListCell_titre);
            holder.series = (TextView) convertView.findViewById(R.id.showUserWishListCell_serie);
            holder.availability = (TextView) convertView.findViewById(R.id.showUserWishListCell_dispoNum);
            holder.volume = (TextView) convertView.findViewById(R.id.showUserWishListCell_tome);

            convertView.setTag(holder);

        } else {

            holder = (WishlistHolder) convertView.getTag();
        }

        String coverUrl = items.getCoverUrl(position);
        // A null cover URL skips the image, so a recycled row keeps the previous album's cover.
        if(coverUrl != null) {

            // The thumbnail URL comes from text replacement; for example, "a/Couvertures/x.JPG"
            // becomes "a/thb_couv/x.jpg". replaceAll takes regular expressions, so the dot in
            // ".JPG" matches any character.
            String coverThumbUrl = coverUrl.replaceAll("Couvertures", "thb_couv").replaceAll(".JPG", ".jpg");

            // The tag remembers which cover is already loaded in this recycled view
            if(holder.cover.getTag() == null || !((String) holder.cover.getTag()).equals(coverThumbUrl)) {

                holder.cover.setTag(coverThumbUrl);
                // The size is given as 60 by 45, converted with ScreenInfo.toPx.
                Main.appState.loadCover(coverThumbUrl, this.context, holder.cover, ScreenInfo.toPx(60), ScreenInfo.toPx(45), 2);
            }
        }

        holder.title.setText(items.getTitle(position));
        holder.series.setText(items.getSerieTitle(position));
        // Visibility is set in both branches because a recycled row keeps the last row's state.
        if(items.isInCollection(position)) {

            holder.availability.setVisibility(View.VISIBLE);

        } else {

            holder.availability.setVisibility(View.GONE);
        }

        holder.volume.setText(items.getTomeLabel(position));

        return convertView;
    }
}
