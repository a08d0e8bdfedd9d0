/*
 * Lists cart items in a list view, one row per CartItem with a delete button, reading from an
 * untyped list that is held as given. getView inflates a row once, caches its views in a
 * CartViewHolder stored as the row's tag, then refills it for each position and stores the row
 * index on the delete button. A click on that button reads the index back and asks for
 * confirmation in an ErrorDialog, handing the index to a RemoveFromCartListener. performCartAction
 * removes the item at an index through Cart and refreshes the list.
 */
package com.EvriTia.BdBuzz.cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter implements View.OnClickListener {

    CartListener listener;
    /**
     * The caller's list itself, not a copy, so changes the caller makes show up on the next
     * refresh; every element must be a CartItem.
     */
    private ArrayList items;
    private Context context;

    public CartAdapter(ArrayList pitems, Context context, CartListener listener) {
        this.items = pitems;
        this.context = context;
        this.listener = listener;
    }

    /**
     * An index equal to or past the list size does nothing. Type "Achat" goes to
     * Cart.removeSecond, "Location" to Cart.removeFirst, any other type to Cart.removeThird; type
     * must not be null, since equals is called on it.
     */
    public void performCartAction(int index) {
        if (this.items.size() > index) {
            CartItem ri = (CartItem) this.items.get(index);
            if (ri.type.equals("Achat")) {
                Cart.removeSecond(ri);
            } else if (ri.type.equals("Location")) {
                Cart.removeFirst(ri);
            } else {
                Cart.removeThird(ri);
            }
            // Makes the list view re-read getCount and rebind its rows after the Cart change.
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        // A null list counts as empty rather than failing.
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int index) {
        if (this.items != null) {
            return this.items.get(index);
        }
        return null;
    }

    public long getItemId(int index) {
        // Row ids are just positions, so an id does not follow an item when rows shift after a
        // removal.
        return (long) index;
    }

    public View getView(int index, View v, ViewGroup parent) {
        CartViewHolder holder;
        // A null view means there is no recycled row, so views are looked up and styled once here;
        // recycled rows reuse the holder from their tag.
        if (v == null) {
            v = View.inflate(this.context, R.layout.cart_dialog_list_cell, null);
            holder = new CartViewHolder(this, null);
            ActionButtonStyler styler = ActionButtonStyler.getInstance();
            holder.cover = (ImageView) v.findViewById(R.id.cartDialog_cellCouv);
            holder.series = (TextView) v.findViewById(R.id.cartDialog_cellSerie);
            holder.title = (TextView) v.findViewById(R.id.cartDialog_cellTitle);
            holder.tome = (TextView) v.findViewById(R.id.cartDialog_cellTome);
            holder.typePrice = (TextView) v.findViewById(R.id.cartDialog_cellTypePrice);
            holder.deleteButton = (Button) v.findViewById(R.id.cartDialog_cellDelete);
            // One listener, this adapter, serves every row; the row is told apart by the index tag
            // set at the end of getView.
            holder.deleteButton.setOnClickListener(this);
            holder.series.setTextSize(17.0f);
            holder.title.setTextSize(17.0f);
            holder.tome.setTextSize(17.0f);
            holder.typePrice.setTextSize(20.0f);
            holder.series.setTypeface(styler.defaultFont);
            holder.title.setTypeface(styler.defaultFont);
            holder.tome.setTypeface(styler.defaultFont);
            holder.typePrice.setTypeface(styler.defaultFont);
            v.setTag(holder);
        } else {
            holder = (CartViewHolder) v.getTag();
        }
        CartItem cartItem = (CartItem) this.items.get(index);
        // Recycled rows may still show another item's cover, so a blank URL clears the tag and
        // falls back to the app icon.
        if (AppUtils.isBlank(cartItem.coverUrl)) {
            holder.cover.setTag(null);
            holder.cover.setImageResource(R.drawable.icon);
        } else {
            // The image view's tag is set to the URL before the load is requested with sizes 70
            // and 60 run through ScreenInfo.toPx.
            holder.cover.setTag(cartItem.coverUrl);
            Main.appState.loadCoverForSerie(cartItem.coverUrl, this.context, holder.cover, ScreenInfo.toPx(70), ScreenInfo.toPx(60), cartItem.coverUrl, 1, 1);
        }
        // For type "Achat" and price 12.5 this shows "Achat 12.5 €".
        holder.typePrice.setText(cartItem.type + " " + cartItem.price + " €");
        holder.title.setText(cartItem.title);
        holder.series.setText(cartItem.series);
        // A blank tome sets empty text so a recycled row does not keep the previous tome;
        // otherwise e.g. "3" shows as "Tome 3".
        if (AppUtils.isBlank(cartItem.tome)) {
            holder.tome.setText("");
        } else {
            holder.tome.setText("Tome " + cartItem.tome);
        }
        // Reset on every bind because a recycled button may carry the index of an earlier
        // position.
        holder.deleteButton.setTag(Integer.valueOf(index));
        return v;
    }

    public void onClick(View view) {
        String details;
        // A button with no index tag is ignored.
        Integer index = (Integer) view.getTag();
        if (index != null) {
            CartItem item = (CartItem) this.items.get(index.intValue());
            String title = item.title;
            // Category 2 names a rental, 3 an article; 1 and any other value name an album.
            switch (item.category) {
                case 1:
                    details = "l'album";
                    break;
                case 2:
                    details = "la location de l'album";
                    break;
                case 3:
                    details = "l'article";
                    break;
                default:
                    details = "l'album";
                    break;
            }
            // For category 2 and title "X" the question reads "Voulez vous supprimer la location
            // de l'album 'X' du panier ?".
            new ErrorDialog(this.context, "Voulez vous supprimer " + details + " '" + title + "' du panier ?", "", "Oui", "Non", new RemoveFromCartListener(this, index)).show();
        }
    }
}
