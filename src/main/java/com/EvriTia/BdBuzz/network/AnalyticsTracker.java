/*
 * Sends app usage events to Firebase Analytics through one shared tracker. initialize builds the
 * shared instance from a Context, and that is what gives it a Firebase handle. If getInstance runs
 * before initialize, it creates an instance without one, and every log method then still builds
 * its Bundle but sends nothing. Each method puts its arguments into a Bundle under fixed parameter
 * keys and logs it under a fixed event name.
 */
package com.EvriTia.BdBuzz.network;

import android.os.Bundle;

import com.EvriTia.BdBuzz.cart.CartItem;
import com.EvriTia.BdBuzz.model.Album;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    /**
     * Null when the tracker was built with the no-argument constructor; every method checks it and
     * skips the call silently.
     */
    private FirebaseAnalytics firebase;

    private static AnalyticsTracker instance;

    /**
     * Replaces any existing instance, including one that getInstance made without Firebase, so it
     * must run before the first getInstance; a caller that kept the old reference keeps the silent
     * tracker.
     */
    public static void initialize(android.content.Context pContext) {

        instance = new AnalyticsTracker(pContext);
    }

    /**
     * Creates the instance lazily on first use and without a Context, so events are dropped until
     * initialize runs.
     */
    public static AnalyticsTracker getInstance() {

        if(instance == null) {

            instance = new AnalyticsTracker();
        }

        return instance;
    }

    public AnalyticsTracker() {

    }

    public AnalyticsTracker(android.content.Context pContext) {

        this.firebase = FirebaseAnalytics.getInstance(pContext);
    }

    public void logValueEvent(String pEvent, String pValue) {

        Bundle eventBundle = new Bundle();
        eventBundle.putString("value", pValue);
        if(this.firebase != null) {

            this.firebase.logEvent(pEvent, eventBundle);
        }
    }

    /**
     * item_category is sent here as an int, while logRemoveFromCart and logRemoveAllFromCart send
     * it as a string.
     */
    public void logAddToCart(CartItem pItem) {

        Bundle bundle = new Bundle();
        bundle.putInt("item_category", pItem.category);

        // Items of category 3 are logged with the category alone, with no id or name.
        if(pItem.category != 3) {

            bundle.putString("item_id", pItem.id);
            // The name is joined as series, dash, title; for example, series X and title Y give "X
            // - Y", and a null field shows as the text null.
            bundle.putString("item_name", pItem.series + " - " + pItem.title);
        }

        if(this.firebase != null) {

            this.firebase.logEvent("add_to_cart", bundle);
        }
    }

    public void logAddToCollection(Album pItem) {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", pItem.albumId);
        // Uses the normalized series and title, so the name may differ from the raw album fields.
        bundle.putString("item_name", pItem.getNormalizedSerieTitle() + " - " + pItem.getNormalizedTitle());

        if(this.firebase != null) {

            this.firebase.logEvent("add_to_collection", bundle);
        }
    }

    public void logAddToWishlist(Album pItem) {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", pItem.albumId);
        bundle.putString("item_name", pItem.getNormalizedSerieTitle() + " - " + pItem.getNormalizedTitle());

        if(this.firebase != null) {

            this.firebase.logEvent("add_to_wishlist", bundle);
        }
    }

    /**
     * Logs the caller's Bundle unchanged, so the caller chooses every parameter.
     */
    public void logAlbumRead(Bundle pBundle) {

        if(this.firebase != null) {

            this.firebase.logEvent("album_readed", pBundle);
        }
    }

    public void logBeginCheckout(int pCartId) {

        Bundle bundle = new Bundle();
        bundle.putInt("cart_id", pCartId);

        if(this.firebase != null) {

            this.firebase.logEvent("begin_checkout", bundle);
        }
    }

    /**
     * Shares the remove_from_cart event with logRemoveFromCart and is told apart by item_category
     * ALL instead of a category number.
     */
    public void logRemoveAllFromCart() {

        Bundle bundle = new Bundle();
        bundle.putString("item_category", "ALL");

        if(this.firebase != null) {

            this.firebase.logEvent("remove_from_cart", bundle);
        }
    }

    /**
     * Sent with an empty Bundle, so the event carries no parameters.
     */
    public void logLogin() {

        Bundle bundle = new Bundle();

        if(this.firebase != null) {

            this.firebase.logEvent("login", bundle);
        }
    }

    public void logRemoveFromCart(CartItem pItem) {

        Bundle bundle = new Bundle();
        bundle.putString("item_category", "" + pItem.category);

        if(pItem.category != 3) {

            bundle.putString("item_id", pItem.id);
            bundle.putString("item_name", pItem.series + " - " + pItem.title);
        }

        if(this.firebase != null) {

            this.firebase.logEvent("remove_from_cart", bundle);
        }
    }

    /**
     * Null arguments are stored as null values in the Bundle.
     */
    public void logSearch(String pTerm, String pOrigin, String pMethod) {

        Bundle bundle = new Bundle();
        bundle.putString("term", pTerm);
        bundle.putString("origin", pOrigin);
        bundle.putString("method", pMethod);

        if(this.firebase != null) {

            this.firebase.logEvent("search", bundle);
        }
    }

    public void logSignUp() {

        Bundle bundle = new Bundle();

        if(this.firebase != null) {

            this.firebase.logEvent("sign_up", bundle);
        }
    }

    public void logViewItem(Album pItem, String pOrigin) {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", pItem.albumId);
        bundle.putString("item_name", pItem.getNormalizedSerieTitle() + " - " + pItem.getNormalizedTitle());
        // The origin string goes under item_category, so for this event that key holds where the
        // view came from.
        bundle.putString("item_category", pOrigin);

        if(this.firebase != null) {

            this.firebase.logEvent("view_item", bundle);
        }
    }

    /**
     * Sets a user property rather than logging an event, so the mode stays attached to the user.
     */
    public void setAppMode(String pMode) {

        if(this.firebase != null) {

            this.firebase.setUserProperty("appMode", pMode);
        }
    }
}
