/*
 * Shows the cart and runs its checkout on three flipper pages: the filtered list with its total,
 * the payment web page, and a wait for the new rights. A filter change and a cart change both go
 * through updateSummary, which recounts the cart, relabels the filter and rebuilds the list
 * adapter. Paying goes through PaidModeDialog first, then showPurchase loads the payment page.
 * PurchaseWebViewClient then calls showRefreshView on the end page or showList on the cancel page.
 * A RightsUpdater reports back through the RefreshView methods, and a failure asks whether to try
 * again.
 */
package com.EvriTia.BdBuzz.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.ui.dialog.ConfirmListener;
import app.ui.dialog.ErrorDialog;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.PaidModeCallback;
import com.EvriTia.BdBuzz.PaidModeDialog;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.RightsUpdater;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialogue du panier. Le flipper montre la liste (0), la page de paiement (1) et l'attente des
 * droits apres paiement (2). Le filtre choisit les lignes affichees : tout, achats, locations ou
 * articles.
 */
public class CartDialog extends Dialog implements PaidModeCallback, CartListener, RefreshView,
        View.OnClickListener, AdapterView.OnItemSelectedListener, ConfirmListener {

    /** Nombre d'essais du rafraichissement des droits, un par seconde. */
    private static final int TRY_COUNT = 5;

    /**
     * The activity given to the constructor, used to inflate views, load resource strings and open
     * the message dialogs.
     */
    Context context;

    private ViewFlipper flipper;
    private Spinner filterSpinner;
    private CartItemAdapter filterAdapter;
    private ListView listView;
    private TextView emptyText;
    private TextView summaryText;
    private Button clearButton;
    private Button payButton;
    /**
     * Package-visible because PurchaseWebViewClient shows it when a page starts loading and hides
     * it when the page finishes.
     */
    LinearLayout loadingLayout;
    private WebView payWebView;

    /**
     * The waiting page, inflated on first use by showRefreshView and then kept, so a retry reuses
     * it.
     */
    private View refreshView;
    private ImageView tryCountImage;
    /**
     * Non-null while a rights refresh is set up; stopRefresh stops it and clears the field.
     */
    private RightsUpdater rightsUpdater;

    /** Libelles du filtre, et leur texte avec le nombre de lignes. */
    private final String[] filterNames = new String[] { "Tout le panier", "Achats", "Locations", "Articles" };
    /**
     * Same order as filterNames and the spinner positions; fillFilterLabels appends the line count
     * to each entry.
     */
    private final String[] filterLabels = new String[4];

    public CartDialog(Activity activity) {
        super(activity);
        this.context = activity;
    }

    /**
     * Plein ecran sur les petits ecrans.
     */
    public CartDialog(Activity activity, boolean fullScreen) {
        // A theme id of 0 leaves Dialog on its default dialog theme, so only fullScreen switches
        // to the full-window platform theme.
        super(activity, fullScreen ? android.R.style.Theme : 0);
        this.context = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cart_dialog);

        ActionButtonStyler styler = ActionButtonStyler.getInstance();

        flipper = (ViewFlipper) findViewById(R.id.cartDialog_flipper);
        filterSpinner = (Spinner) findViewById(R.id.cartDialog_filter);
        listView = (ListView) findViewById(R.id.cartDialog_list);
        emptyText = (TextView) findViewById(R.id.cartDialog_empty);
        summaryText = (TextView) findViewById(R.id.cartDialog_summary);
        clearButton = (Button) findViewById(R.id.cartDialog_clearButton);
        payButton = (Button) findViewById(R.id.cartDialog_payButton);
        loadingLayout = (LinearLayout) findViewById(R.id.cartDialog_loading);
        payWebView = (WebView) findViewById(R.id.cartDialog_payWV);
        Button backButton = (Button) findViewById(R.id.cartDialog_backButton);
        TextView title = (TextView) findViewById(R.id.cartDialog_title);

        title.setTypeface(styler.boldFont);
        summaryText.setTypeface(styler.defaultFont);
        emptyText.setTypeface(styler.defaultFont);
        styler.styleButton(clearButton);
        styler.styleButton(payButton);
        styler.attachPressFeedback(backButton);

        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // le voile de chargement bloque les touches pendant le chargement de la page de paiement
        loadingLayout.setOnTouchListener(new TouchBlocker(this));
        // Stays hidden until PurchaseWebViewClient reports a page start.
        loadingLayout.setVisibility(View.GONE);

        payWebView.getSettings().setJavaScriptEnabled(true);
        // With no cache, every checkout fetches the payment page again instead of reusing a stored
        // copy.
        payWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        payWebView.setWebViewClient(new PurchaseWebViewClient(this));

        // The labels get their counts before the adapter is built on this same array.
        fillFilterLabels();
        filterAdapter = new CartItemAdapter(this, context, R.layout.vitrine_paper_txtspinner, filterNames, filterLabels);
        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setOnItemSelectedListener(this);

        // Fills the list, the empty notice, the total and the button states once the views exist.
        updateSummary();
    }

    /**
     * Lignes du filtre courant. Les listes du panier sont renvoyees telles quelles sauf "tout",
     * qui est une copie : d'ou la reconstruction de l'adaptateur a chaque mise a jour.
     */
    private ArrayList filteredItems() {
        // Before onCreate there is no spinner, so position 0 (the whole cart) is used, and any
        // position outside 1 to 3 also falls back to the whole cart. The positions match
        // filterLabels: 1 uses the second lists, 2 the first and 3 the third.
        switch (filterSpinner != null ? filterSpinner.getSelectedItemPosition() : 0) {
            case 1:
                return Cart.getSecondItems();
            case 2:
                return Cart.getFirstItems();
            case 3:
                return Cart.getThirdItems();
            default:
                return Cart.getAllItems();
        }
    }

    /**
     * Rewrites the array in place; updateSummary only notifies the adapter built on it and does
     * not replace that adapter.
     */
    private void fillFilterLabels() {
        // Example: with 3 lines in the cart, 2 of them counted by getSecondCount, entries 0 and 1
        // read "Tout le panier (3)" and "Achats (2)".
        filterLabels[0] = filterNames[0] + " (" + Cart.getItemCount() + ")";
        filterLabels[1] = filterNames[1] + " (" + Cart.getSecondCount() + ")";
        filterLabels[2] = filterNames[2] + " (" + Cart.getFirstCount() + ")";
        filterLabels[3] = filterNames[3] + " (" + Cart.getThirdCount() + ")";
    }

    /**
     * Recompte le panier, remet a jour le filtre, la liste et le total.
     */
    @Override
    public void updateSummary() {
        // No views exist before onCreate, so an early call does nothing.
        if (listView == null) {
            return;
        }
        fillFilterLabels();
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }

        ArrayList items = filteredItems();
        // A new adapter is built on each call, because the filter may hand back a different list
        // object each time.
        listView.setAdapter(new CartAdapter(items, context, this));
        // The empty notice follows the filtered list, not the whole cart, so a filter with no
        // lines shows it even when other lines exist.
        emptyText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        // Uses the whole-cart count, not the filtered one, so the summary and both buttons always
        // describe the whole cart.
        int count = Cart.getItemCount();
        // les totaux sont des doubles cumules : on arrondit a l'affichage
        summaryText.setText(count + (count > 1 ? " articles" : " article") + " - Total : "
                + String.format(Locale.FRANCE, "%.2f", Cart.getTotal()) + " €");
        // Example: 2 lines totalling 12.5 give "2 articles - Total : 12,50 €" and 1 line gives "1
        // article"; with 0 lines both buttons are turned off.
        clearButton.setEnabled(count > 0);
        payButton.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cartDialog_backButton:
                // Goes through onBackPressed, so the on-screen back button follows the same page
                // rules as the device key.
                onBackPressed();
                break;
            case R.id.cartDialog_clearButton:
                // This only asks the question; CartDialogListener handles the answer.
                new ErrorDialog(context, "Voulez vous vider le panier ?", "", "Oui", "Non", new CartDialogListener(this)).show();
                break;
            case R.id.cartDialog_payButton:
                // Nothing happens when the cart is empty or when checkLoggedIn returns false; this
                // dialog is passed to PaidModeDialog as its PaidModeCallback.
                if (Cart.getItemCount() > 0 && AppSettings.checkLoggedIn(context)) {
                    new PaidModeDialog(context, this).show();
                }
                break;
            // The cancel button of the waiting page, wired in showRefreshView: it ends the refresh
            // and closes the dialog.
            case R.id.cartDialogRefresh_butCancel:
                stopRefresh();
                dismiss();
                break;
        }
    }

    /**
     * Ouvre la page de paiement du panier pour le mode choisi dans PaidModeDialog (2 PayPal,
     * 4 portefeuille, 5 carte bancaire).
     */
    public void showPurchase(int mode) {
        // Seconds since the epoch, cut to an int, serve as the checkout id sent to analytics and
        // to the payment page.
        int cartId = (int) (System.currentTimeMillis() / 1000);
        AnalyticsTracker.getInstance().logBeginCheckout(cartId);

        // references de vente separees par des virgules, une par ligne du panier
        StringBuilder refs = new StringBuilder();
        ArrayList items = Cart.getAllItems();
        for (int i = 0; i < items.size(); i++) {
            CartItem item = (CartItem) items.get(i);
            if (refs.length() > 0) {
                refs.append(',');
            }
            // Example: refs "A12" in category 1 and "B7" in category 2 give "A12:1,B7:2", sent
            // URL-encoded as "A12%3A1%2CB7%3A2".
            refs.append(item.id).append(':').append(item.category);
        }

        // comme la page d'abonnement (SubscribeDialog) : le login en parametre, pas le mot de passe
        String data = "username=" + AppSettings.getEncodedLogin()
                + "&mode=" + mode
                + "&cartId=" + cartId
                + "&items=" + encode(refs.toString());

        // The query is appended to the purchase URL built by ApiUrls.getApiUrlBySecurity;
        // PurchaseWebViewClient then watches the pages that follow.
        payWebView.loadUrl(ApiUrls.getApiUrlBySecurity(context.getString(R.string.URL_cartPurchase), true) + "?" + data);
        // Page 1 shows at once, and the loading layer covers it until the first page finishes.
        flipper.setDisplayedChild(1);
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback that returns
            // the raw text is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Paiement termine : on attend que les nouveaux droits arrivent.
     */
    final void showRefreshView() {
        // The page is built once and appended after the list and payment pages, which is why it is
        // shown as child 2.
        if (refreshView == null) {
            refreshView = View.inflate(context, R.layout.cart_dialog_refresh, null);
            TextView text = (TextView) refreshView.findViewById(R.id.cartDialogRefresh_text);
            text.setTypeface(ActionButtonStyler.getInstance().defaultFont);
            text.setTextSize(20);
            Button cancel = (Button) refreshView.findViewById(R.id.cartDialogRefresh_butCancel);
            ActionButtonStyler.getInstance().styleButton(cancel);
            cancel.setOnClickListener(this);
            tryCountImage = (ImageView) refreshView.findViewById(R.id.cartDialogRefresh_tryCount);
            flipper.addView(refreshView);
        }
        // Resets the tries image for a new round; setTryCount moves it forward as tries happen.
        tryCountImage.setImageResource(R.drawable.note0);
        flipper.setDisplayedChild(2);

        // The first round creates the updater. A retry after onRefreshFailed restarts the kept
        // updater with the same TRY_COUNT tries.
        if (rightsUpdater == null) {
            rightsUpdater = new RightsUpdater(this, TRY_COUNT);
        } else {
            rightsUpdater.restart(TRY_COUNT);
        }
    }

    /** Paiement annule : retour a la liste. */
    final void showList() {
        // Also hides the loading layer in case the page load was stopped before
        // PurchaseWebViewClient could hide it.
        loadingLayout.setVisibility(View.GONE);
        flipper.setDisplayedChild(0);
        updateSummary();
    }

    private void stopRefresh() {
        if (rightsUpdater != null) {
            rightsUpdater.stop();
            // Clearing the field makes the next showRefreshView build a new updater instead of
            // restarting this one.
            rightsUpdater = null;
        }
    }

    @Override
    public void onRefreshSuccess() {
        // The updater is stopped first, then the cart is emptied and redrawn, and the thanks
        // dialog opens on the activity before this dialog closes.
        stopRefresh();
        Cart.clearAll();
        updateSummary();
        new ErrorDialog(context, "Merci !", "Vos albums ont été ajoutés à votre collection").show();
        dismiss();
    }

    @Override
    public void onRefreshFailed() {
        // This dialog is the listener, so the Oui/Non answer comes back to onResult; the updater
        // is kept so it can be restarted.
        new ErrorDialog(context, "Produit(s) non trouvé(s)", "Réessayer?", "Oui", "Non", this).show();
    }

    /**
     * Reponse a "Reessayer?" apres un echec du rafraichissement des droits.
     */
    @Override
    public void onResult(boolean retry) {
        // Yes reuses the waiting page and restarts the kept updater; no stops the updater and
        // closes the dialog.
        if (retry) {
            showRefreshView();
        } else {
            stopRefresh();
            dismiss();
        }
    }

    @Override
    public void setTryCount(int count) {
        // There is nothing to update until the waiting page has been built.
        if (tryCountImage == null) {
            return;
        }
        // Tries 1 to 5 step through the images note2 to note10. Any other count, such as -1,
        // leaves the image as it is (note0 after a restart).
        switch (count) {
            case 1:
                tryCountImage.setImageResource(R.drawable.note2);
                break;
            case 2:
                tryCountImage.setImageResource(R.drawable.note4);
                break;
            case 3:
                tryCountImage.setImageResource(R.drawable.note6);
                break;
            case 4:
                tryCountImage.setImageResource(R.drawable.note8);
                break;
            case 5:
                tryCountImage.setImageResource(R.drawable.note10);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A filter change rebuilds the list for the newly selected position.
        updateSummary();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Depuis la page de paiement, retour a la liste ; pendant l'attente des droits, rien.
     */
    @Override
    public void onBackPressed() {
        // On page 1 the payment is abandoned: the load is stopped and the list comes back, and the
        // dialog stays open.
        if (flipper != null && flipper.getDisplayedChild() == 1) {
            payWebView.stopLoading();
            showList();
        } else if (flipper == null || flipper.getDisplayedChild() == 0) {
            super.onBackPressed();
        }
    }
}
