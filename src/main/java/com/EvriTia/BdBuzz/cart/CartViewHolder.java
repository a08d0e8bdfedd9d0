/*
 * Caches one cart row's views so CartAdapter can refill a recycled row without looking them up
 * again.
 */
package com.EvriTia.BdBuzz.cart;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class CartViewHolder {

	final CartAdapter adapter;

	ImageView cover;
	TextView title;
	TextView series;
	TextView tome;
	TextView typePrice;
	Button deleteButton;

	CartViewHolder(CartAdapter adapter, RemoveFromCartListener listener) {
		this.adapter = adapter;
	}
}
