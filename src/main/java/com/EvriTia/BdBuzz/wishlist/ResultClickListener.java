/*
 * When the user taps a name in the search results, this hides the keyboard and shows the loading
 * layout. It then titles the dialog with that name and starts FetchWishListTask, whose reply goes
 * to a ResultsHandler.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class ResultClickListener implements AdapterView.OnItemClickListener {

    final WishListDialog activity;

    ResultClickListener(WishListDialog activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Acts only while searchState is 1; setting it to 2 first means later taps are ignored
        // while it stays 2.
        if(this.activity.searchState == 1) {

            this.activity.searchState = 2;

            InputMethodManager iMM = (InputMethodManager) this.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            iMM.hideSoftInputFromWindow(this.activity.searchField.getWindowToken(), 0);

            this.activity.loadingLayout.setVisibility(View.VISIBLE);

            PseudoHolder holder = (PseudoHolder)view.getTag();
            // The name is read back from the tapped cell's holder, which relies on PseudoAdapter
            // having stored that tag.
            String pseudo = holder.name.getText().toString();
            this.activity.headText.setText("WishList de " + pseudo);

            Handler handler = new ResultsHandler(this);

            new FetchWishListTask(this.activity, handler, pseudo).showAndStart();
        }
    }
}
