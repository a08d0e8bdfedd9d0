/*
 * Reruns the wish list name search on each text change, passing the whole current text to
 * WishListDialog.search.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final WishListDialog activity;

    SearchTextWatcher(WishListDialog activity) {

        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The header is reset on each change, which drops any name chosen earlier.
        this.activity.headText.setText("WishList de ...");
        WishListDialog.search(this.activity, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
