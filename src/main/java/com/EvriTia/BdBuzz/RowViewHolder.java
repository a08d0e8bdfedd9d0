/*
 * Caches a row's widgets, stored as the row view's tag, so CollectionAdapter2 looks them up once
 * per inflated row. Mode 1 rows leave rowSubtitle and rowTagImage null, and mode 2 rows leave
 * rowTagImage null.
 */
package com.EvriTia.BdBuzz;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RowViewHolder {
    final CollectionAdapter2 owner;
    public RowViewHolder(CollectionAdapter2 owner)
    {
        this.owner = owner;
    }

    TextView rowCountView;
    TextView sectionName;
    TextView rowTitle;
    TextView rowSubtitle;
    ImageView rowImage;
    ImageView rowTagImage;
    LinearLayout sectionHeader;
    RelativeLayout rowLayout;
}
