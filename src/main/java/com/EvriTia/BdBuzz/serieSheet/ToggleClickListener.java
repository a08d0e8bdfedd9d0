package com.EvriTia.BdBuzz.serieSheet;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final SerieSheetOverview owner;

    ToggleClickListener(SerieSheetOverview owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // When unlocked, a subscribed item goes to addToMyList and an unsubscribed one to
        // removeFromMyList; when locked the tap goes to onOpenSheet.
        if (this.owner.unlocked) {
            if (this.owner.serie.isSubscribed()) {
                SerieSheetOverview.addToMyList(this.owner);
            } else {
                SerieSheetOverview.removeFromMyList(this.owner);
            }
        } else {
            SerieSheetOverview.onOpenSheet(this.owner);
        }
    }
}
