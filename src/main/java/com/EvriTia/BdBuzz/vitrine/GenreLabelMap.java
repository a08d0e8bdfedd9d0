/*
 * Maps each genre label shown to the user to a short key. An instance initializer fills the
 * entries, so every new map starts with the same seventeen pairs.
 */
package com.EvriTia.BdBuzz.vitrine;

import java.util.HashMap;

final class GenreLabelMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    {
        // Keys must match exactly, accents and spacing included, and some values keep a capital,
        // for example "Fantastique" gives "Fantas".
        this.put("Aventure", "aventur");
        this.put("Bio/Autobiographique", "biogra");
        this.put("Chroniques", "chroniq");
        this.put("Comics", "comics");
        this.put("Documentaire", "docu");
        this.put("Fantastique", "Fantas");
        this.put("Historique", "histo");
        this.put("Humour", "humo");
        this.put("Illustration", "Illustr");
        this.put("Jeunesse", "jeun");
        this.put("Manga", "manga");
        this.put("Polar / Policier", "pol");
        this.put("Roman graphique", "roman");
        this.put("Science-fiction", "fiction");
        this.put("Super-héros", "super");
        this.put("Western", "western");
        this.put("Erotique", "erotique");
    }
}
