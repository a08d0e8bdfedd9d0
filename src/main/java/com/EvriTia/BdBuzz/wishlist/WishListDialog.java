/*
 * Dialog for finding other users' wishlists by name. onCreate wires the views and listeners and,
 * while the static loading flag is false, sets it and starts FetchUsernamesTask with a
 * SaveHandler, so later dialogs skip the fetch for as long as the flag stays set. search matches
 * text against names in the local SearchWishList table and shows the hits through a PseudoAdapter.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.view.View;
import android.view.Window;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

public class WishListDialog extends Dialog {

    EditText searchField;
    ListView listView;
    TextView headText;
    LinearLayout loadingLayout;
    Context context;
    int searchState;
    /**
     * Static, so it is shared by every dialog instance in the process, not per dialog.
     */
    static boolean loading = false;

    public WishListDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The cancelable argument is not used; this constructor only applies android.R.style.Theme.
     */
    public WishListDialog(Context context, boolean cancelable) {
        super(context, android.R.style.Theme);
        this.context = context;
    }

    static void search(WishListDialog dialog, String text) {
        dialog.searchState = 1;
        // Null, empty or apostrophe-containing text clears the list without querying, which keeps
        // the text from closing the quoted literal built below.
        if (text == null || text.contains("'") || text.length() <= 0) {
            dialog.listView.setAdapter(null);
            return;
        }
        // For text "lu" the where clause is name like '%lu%', matching any name containing "lu"
        // (SQLite LIKE ignores ASCII case).
        Cursor c = BuzzDatabase.getDatabase().query("SearchWishList", new String[]{"name"}, "name like '%" + text + "%'", null, null, null, null);
        // Only fewer than 200 matches are shown; with 200 or more the cursor is closed and the
        // list is cleared.
        if (c.getCount() < 200) {
            PseudoAdapter adapter = new PseudoAdapter(c, dialog.context);
            dialog.listView.setAdapter(adapter);
            return;
        }
        c.close();
        dialog.listView.setAdapter(null);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_user_wishlist_dialog);
        this.searchField = (EditText) findViewById(R.id.showUserWishList_search);
        this.listView = (ListView) findViewById(R.id.showUserWishList_listView);
        this.headText = (TextView) findViewById(R.id.showUserWishList_headText);
        Button backBut = (Button) findViewById(R.id.showUserWishList_BackBut);
        backBut.setOnClickListener(new BackClickListener(this));
        ActionButtonStyler.getInstance().attachPressFeedback(backBut);
        this.loadingLayout = (LinearLayout) findViewById(R.id.showUserWishList_LoadingLayout);
        // The loading overlay starts hidden.
        this.loadingLayout.setVisibility(View.GONE);
        this.loadingLayout.setOnTouchListener(new NoopTouchListener(this));
        this.searchField.addTextChangedListener(new SearchTextWatcher(this));
        this.listView.setOnItemClickListener(new ResultClickListener(this));
        if (!loading) {
            loading = true;
            SaveHandler saveHandler = new SaveHandler(this);
            new FetchUsernamesTask(this, saveHandler).showAndStart();
        }
    }
}
