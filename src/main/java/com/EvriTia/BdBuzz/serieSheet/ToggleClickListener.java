package com.EvriTia.BdBuzz.serieSheet;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final SerieSheetOverview owner;

    ToggleClickListener(SerieSheetOverview owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // When unlocked, a subscribed item goes to removeFromMyList and an unsubscribed one to
        // addToMyList; when locked the tap goes to onOpenSheet.
        if (this.owner.unlocked) {
            if (this.owner.serie.isSubscribed()) {
                SerieSheetOverview.removeFromMyList(this.owner);
            } else {
                SerieSheetOverview.addToMyList(this.owner);
            }
        } else {
            SerieSheetOverview.onOpenSheet(this.owner);
        }
    }
}
