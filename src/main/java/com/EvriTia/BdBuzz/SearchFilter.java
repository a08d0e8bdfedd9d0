/*
 * Holds one selectable set of album query conditions and appends it to the conditions a caller
 * supplies. Each condition is a pair of strings, a column expression and a value. Some keys carry
 * their own trailing "!" or opening parenthesis, which the value completes, as in the digital and
 * download presets. selectPreset picks the active set. appendFilters returns the caller's pairs
 * followed by that set, or returns the caller's array unchanged before any preset is chosen.
 */
package com.EvriTia.BdBuzz;

import java.util.ArrayList;

public class SearchFilter {

    /**
     * Selecting a preset stores a reference to these arrays; they are not copied.
     */
    private final String[][] ownedFilters = new String[][]{{"Album.possede", "1"}};
    private final String[][] ownedPaperFilters = new String[][]{{"Album.possede", "1"}, {"Album.type", "\"papier\""}};
    /**
     * The value closes the parenthesis opened in the key and ORs in the other digital type names.
     */
    private final String[][] ownedDigitalFilters = new String[][]{{"Album.possede", "1"}, {"(Album.type", "\"numerique\" or Album.type = \"izneo\" or Album.type = \"izneobybdBuzz\" or Album.type = \"bdbuzz\")"}};
    private final String[][] extractFilters = new String[][]{{"Album.extrait", "\"true\""}};
    private final String[][] loanFilters = new String[][]{{"Album.pretA !", "\"\""}};
    private final String[][] wishlistFilters = new String[][]{{"Album.souhaite !", "0"}};

    /**
     * Null until selectPreset picks a known preset; an unknown preset number leaves it as it was.
     */
    private String[][] activeFilters;

    /**
     * Copies row by row into a new array, caller pairs first. For example, one caller pair with
     * preset 1 (two pairs) gives three rows: the caller pair, then possede, then type.
     */
    public String[][] appendFilters(String[][] filters) {

        if (activeFilters == null)
            return filters;

        String destFilters[][] = new String[filters.length + activeFilters.length][2];

        int i;
        for (i = 0; i != filters.length; ++i) {
            destFilters[i][0] = filters[i][0];
            destFilters[i][1] = filters[i][1];
        }

        int z = 0;
        for (; i != destFilters.length; ++i) {
            destFilters[i][0] = activeFilters[z][0];
            destFilters[i][1] = activeFilters[z][1];
            ++z;
        }

        return destFilters;
    }


    public void selectPreset(int preset) {
        // Fallback value matched on idAlbum when no downloaded album id is numeric.
        String filteredAlbum = "YenAPas";

        switch (preset) {
            case 0:
                activeFilters = ownedFilters;
                break;
            case 1:
                activeFilters = ownedPaperFilters;
                break;
            case 2:
                activeFilters = ownedDigitalFilters;
                break;
            case 3:
                activeFilters = extractFilters;
                break;
            case 4:
                activeFilters = loanFilters;
                break;
            case 5:
                activeFilters = wishlistFilters;
                break;
            case 6:

                // Builds an OR list from the downloaded album ids. The first id that parses as an
                // int starts the expression, and later numeric ids are appended quoted.
                // Non-numeric ids, including values outside the int range, are skipped. For
                // example, ["a", "12", "x", "34"] gives "12 OR idAlbum='34'".
                ArrayList downloadedAlbums = AlbumCollection.downloadedAlbumIds;


                if (downloadedAlbums != null && downloadedAlbums.size() != 0) {
                    String id = null;
                    int index = 0;

                    // Find the first numeric album id
                    boolean find = false;
                    String value = (String) downloadedAlbums.get(0);
                    while (!find) {
                        try {
                            Integer.parseInt(value);
                            find = true;
                            id = value;
                        } catch (NumberFormatException e) {
                            ++index;
                            if (downloadedAlbums.size() > index) {
                                value = (String) downloadedAlbums.get(index);
                            } else {
                                id = null;
                                break;
                            }
                        }
                    }

                    if (id != null) {

                        ++index;
                        for (; index < downloadedAlbums.size(); ++index) {
                            try {
                                value = (String) downloadedAlbums.get(index);
                                Integer.parseInt(value);

                                id += " OR idAlbum='" + value + "'";

                            } catch (NumberFormatException e) {
                                continue;
                            }
                        }

                        filteredAlbum = id;

                        // The key opens a parenthesis that the value closes, and the type
                        // condition limits matches to bdbuzz and izneobybdBuzz albums.
                        activeFilters = new String[][]{{"(idAlbum", filteredAlbum + ")"}, {"(type", "\'bdbuzz\' OR type=\'izneobybdBuzz\')"}};
                    } else {
                        // With no numeric id, or with no downloaded ids at all in the branch
                        // below, the preset matches idAlbum against the fallback string.
                        activeFilters = new String[][]{{"idAlbum", "\"" + filteredAlbum + "\""}};
                    }
                } else {
                    activeFilters = new String[][]{{"idAlbum", "\"" + filteredAlbum + "\""}};
                }


                break;
        }
    }

    /**
     * Returns the stored array itself; it is null before the first known preset.
     */
    public String[][] getActiveFilters() {
        return activeFilters;
    }

}
