/*
 * Share menu dialog. Callers queue items with addItem before showing it, and onCreate turns each
 * item into a button stacked in a column, sizing the column and the window from the item count.
 * Each button carries its item as a tag, so onClick reads the item id to pick a wish-list share
 * action on the host, which must be a Collection, and then closes.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;
import com.EvriTia.BdBuzz.Collection;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.wishlist.WishListDialog;
import com.EvriTia.BdBuzz.wishlist.WishListShare;

import java.util.ArrayList;

/**
 * Presente le dialog pour le partage.
 */
public class MultiChoiceDialog extends Dialog implements View.OnClickListener {
    private MultiChoiceHost callback;
    private Context context;

    //Layout :
    private Button cancelButton;
    private LinearLayout addLayout;

    // Densite de l'ecran
    private float density;

    // items
    private ArrayList items;

    /**
     * Cree la dialog.
     */
    public MultiChoiceDialog(Context parent, MultiChoiceHost callback)
    {
        super(parent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = parent;
        this.callback = callback;
        // Screen density, used by dp to convert density-independent sizes to pixels.
        density = parent.getResources().getDisplayMetrics().density;
        items = new ArrayList();
    }

    /**
     * Rounds to the nearest pixel; for example, 50 dp at density 1.5 gives 75 + 0.5 = 75.5, which
     * is truncated to 75.
     */
    private int dp(int dp)
    {
        return (int) (dp * density + 0.5f);
    }

    // Ajoute un item
    public void addItem(int id, int backgroundRessource, String label)
    {
        // Items are read only in onCreate, so items added after the first show get no button.
        MultiChoiceItem item = new MultiChoiceItem(this, id, backgroundRessource, label);
        items.add(item);
    }

    /**
     * Appel si un bouton est clique.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.mtmultichoise_cancel) {
            this.dismiss();
        } else {
            // Each generated button has its MultiChoiceItem as tag. Ids 1 to 4 pick share, e-mail,
            // wish-list dialog or Facebook, and any other id only closes the dialog.
            MultiChoiceItem item = (MultiChoiceItem) v.getTag();
            int choice = item.itemId;
            // The host is cast to Collection, so a host of another type throws here.
            Collection collection = (Collection) callback;
            WishListShare share = new WishListShare(collection);
            if(choice == 1) {
                share.shareWishList();
            } else if(choice == 2) {
                share.shareByEmail();
            } else if(choice == 3) {
                // When swFlag is below 1 and sizeFlag is not 3, the wish-list dialog is built with
                // the extra true argument; otherwise it gets the collection alone.
                if(MettanTabActivity.swFlag < 1 && MettanTabActivity.sizeFlag != 3) {
                    new WishListDialog(collection, true).show();
                } else {
                    new WishListDialog(collection).show();
                }
            } else if(choice == 4) {
                share.shareOnFacebook();
            }
            dismiss();
        }
    }

    // ajoute les boutons
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mtmultichoise_dialog);

        // Layout des boutons
        addLayout = (LinearLayout) findViewById(R.id.mtmultichoise_addLayout);

        // Boutons
        cancelButton = (Button) findViewById(R.id.mtmultichoise_cancel);
        cancelButton.setOnClickListener(this);

        // Layout items :
        int height = 0;
        for(int i = 0; i < items.size(); i ++) {
            MultiChoiceItem item = (MultiChoiceItem) items.get(i);

            // Creer le bouton et l'ajoute
            Button buttonShare = new Button(context);
            buttonShare.setBackgroundResource(item.background);
            buttonShare.setText(item.label);
            buttonShare.setWidth(dp(290));
            buttonShare.setHeight(dp(50));
            buttonShare.setTag(item);
            buttonShare.setTextColor(Color.WHITE);
            buttonShare.setOnClickListener(this);
            buttonShare.setTypeface(null, Typeface.BOLD);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(280), dp(50));
            layoutParams.setMargins(0, 0, 0, dp(10));

            // 60 dp per item: a 50 dp button plus its 10 dp bottom margin.
            height += 60;

            addLayout.addView(buttonShare, layoutParams);
        }

        // For example, three items give a 180 dp column and a window of 310 by 280 dp, which is
        // 100 dp taller than the column.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp(280), dp(height));
        addLayout.setLayoutParams(layoutParams);

        // redimensionne
        getWindow().setLayout(dp(310), dp(height + 100));
    }
}
