/*
 * Builds a cover path in idSerie's folder: "a/b/x.jpg" with tome "3" gives "a/b/Couv_3.jpg". Paths
 * already containing "couv_", in any case, leave coverUrl unchanged.
 */
package com.EvriTia.BdBuzz;

import java.util.Locale;

public class CoverUrlBuilder {

    private String coverUrl = null;

    public void setCoverUrl(String idSerie, String tome) {
        if ((idSerie != null) && (!idSerie.toLowerCase(Locale.getDefault()).contains("couv_"))) {
            coverUrl = idSerie.substring(0, idSerie.lastIndexOf('/') + 1);
            coverUrl += "Couv_" + tome + ".jpg";
        }
    }
}
