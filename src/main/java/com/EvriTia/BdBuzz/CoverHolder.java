package com.EvriTia.BdBuzz;

import android.widget.ImageView;

/**
 * Holder d'une page de couvertures (aff_seriecouv_view) : 6 couvertures et leurs badges.
 */
class CoverHolder {
	ImageView cover1, cover2, cover3, cover4, cover5, cover6;
	ImageView tag1, tag2, tag3, tag4, tag5, tag6;
}
