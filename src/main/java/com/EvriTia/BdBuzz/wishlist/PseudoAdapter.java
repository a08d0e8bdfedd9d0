/*
 * Feeds a list view with names read from the first column of a Cursor, one cursor row per list
 * entry. Each cell is inflated once and then reused through a PseudoHolder kept in the view's tag.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;

public class PseudoAdapter extends BaseAdapter {

    /**
     * The adapter closes this cursor in finalize, so callers must not close it while the list
     * still shows it.
     */
    private Cursor pseudoList;
    private Context context;

    public PseudoAdapter(Cursor list, Context context) {
        this.pseudoList = list;
        this.context = context;
    }

    /**
     * The cursor is closed only when the adapter is garbage collected, not at any set moment.
     */
    @Override
    protected void finalize() throws Throwable {

        if (pseudoList != null) {
            pseudoList.close();
        }

        super.finalize();
    }

    @Override
    public int getCount() {

        // A null cursor gives an empty list.
        return pseudoList != null ? pseudoList.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null for a null cursor or for a position the cursor cannot move to.
        return pseudoList != null && pseudoList.moveToPosition(position) ? pseudoList.getString(0) : null;
    }

    @Override
    public long getItemId(int position) {

        return Long.valueOf(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        PseudoHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.showuserwishlist_pseudocell, null);
            holder = new PseudoHolder(this);
            holder.name = (TextView) convertView.findViewById(R.id.showUserWishList_pseudoAdapter_name);

            convertView.setTag(holder);

        } else {
            holder = (PseudoHolder) convertView.getTag();
        }

        // Unlike getItem, this step needs a non-null cursor and a valid position.
        this.pseudoList.moveToPosition(position);

        holder.name.setText(this.pseudoList.getString(0));

        return convertView;
    }
}
