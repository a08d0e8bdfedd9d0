/*
 * Stores the name list that arrives on message code 1 in the SearchWishList table, replacing its
 * previous rows, and clears the dialog's loading flag on every message.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;

import com.EvriTia.BdBuzz.BuzzDatabase;

import java.util.ArrayList;

class SaveHandler extends Handler {
    public void handleMessage(Message msg) {

        // The flag is cleared before the code check, so any message ends the loading state.
        WishListDialog.loading = false;

        if(msg.what == 1) {

            Object jsonContent = msg.obj;

            if(jsonContent != null) {

                ArrayList<String> pseudos = (ArrayList<String>) jsonContent;

                // An empty list leaves the existing table rows untouched.
                if(pseudos.size() > 0) {

                    BuzzDatabase.getDatabase().execSQL("DELETE FROM SearchWishList");

                    int indexPseudo = 0;

                    // Inserts the names in batches of at most 101 rows per statement
                    while (indexPseudo < pseudos.size()) {

                        // The first name opens the statement, and up to 100 more join through
                        // UNION SELECT; for example, 250 names give statements of 101, 101 and 48
                        // rows. UNION also drops duplicate names, and sqlEscapeString quotes each
                        // name.
                        StringBuilder pseudoQuery = new StringBuilder("INSERT INTO SearchWishList SELECT " + DatabaseUtils.sqlEscapeString(pseudos.get(indexPseudo++)) + " as 'name' ");
                        for (int i = 0; indexPseudo < pseudos.size() && i < 100; i++, indexPseudo++) {

                            pseudoQuery.append("UNION SELECT ").append(DatabaseUtils.sqlEscapeString(pseudos.get(indexPseudo))).append(" as 'name'");
                        }

                        BuzzDatabase.getDatabase().execSQL(pseudoQuery.toString());
                    }
                }
            }
        }
    }

    SaveHandler(WishListDialog activity) {
    }
}
