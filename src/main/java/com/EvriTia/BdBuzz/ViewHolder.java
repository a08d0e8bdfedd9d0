/*
 * Caches a row's title, icon and container views for reuse.
 */
package com.EvriTia.BdBuzz;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {

    TextView title;
    ImageView icon;
    LinearLayout container;

}
