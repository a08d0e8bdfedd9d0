/*
 * Full-screen dialog hosting a WebView that loads one URL, with back and close buttons and a
 * loading wheel. onCreate wires the view to a BdBuzzWebViewClient that receives this dialog, to a
 * console-logging chrome client and to a JavaScript bridge named bdbuzzApp. navigateTo shows the
 * wheel and showMessage hides it, and both refresh the back button from the WebView history. Most
 * other BuzzView methods are empty or return fixed values. The callbacks use views found in
 * onCreate, so they must not run before the dialog is created.
 */
package com.EvriTia.BdBuzz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.vitrine.VitrineCallback;
import com.EvriTia.BdBuzz.web.BdBuzzWebViewClient;
import com.EvriTia.BdBuzz.web.BuzzView;
import com.EvriTia.BdBuzz.web.JSInterface;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

// Dialog plein ecran affichant une page web
public class WebDialog extends Dialog implements View.OnClickListener, BuzzView {

    private Context context;
    private Button prevButton;
    private Button closeButton;
    private WebView webView;
    private String url;
    private ProgressWheel loadingRing;

    public WebDialog(Context context, String url)
    {
        // The platform Theme style makes the dialog cover the screen, and the title feature is
        // removed before any content is set.
        super(context, android.R.style.Theme );
        this.context = context;
        this.url = url;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public VitrineCallback findVitrine(String name) {
        return null;
    }

    /**
     * The list must hold Integers or the cast loop throws. Each id runs albumBuySucceed(id) in the
     * page; for example, ids 3 and 7 give two calls.
     */
    public void onAlbumsBought(ArrayList albumIds) {

        for(Integer id : ((ArrayList<Integer>)albumIds))
        {
            MettanLogger.logInfo("Refresh album : javascript:albumBuySucceed(" + id + ")");
            this.webView.loadUrl("javascript:albumBuySucceed(" + id + ")");
        }
    }

    /**
     * Marque le mot de passe comme verifie et charge la page
     * @param url L'url de la page
     */
    @Override
    public void onPasswordChecked(String url) {
        webView.setTag(R.string.Tag2, "OK");
        webView.loadUrl(url);
    }

    /**
     * Met a jour le bouton precedent et cache l'anneau de chargement
     */
    @Override
    public void showMessage(String msg) {
        prevButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        loadingRing.setVisibility(View.GONE);
    }

    @Override
    public boolean isLoggedIn() {

        return false;
    }

    @Override
    public void reload() {

    }

    /**
     * Met a jour le bouton precedent et affiche l'anneau de chargement
     */
    @Override
    public void navigateTo(String type)
    {
        prevButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        loadingRing.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isOnline() {

        return false;
    }

    @Override
    public void openPage(String url) {

    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onClick(View v) {
        // Any button other than back, meaning the close button, dismisses the dialog; after going
        // back, the back button hides once the history is empty.
        if (v.getId() == prevButton.getId()) {
            webView.goBack();
            prevButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_pub_activity);
        prevButton = (Button) findViewById(R.id.pubwebviewclientDialPrevButton);
        closeButton = (Button) findViewById(R.id.pubwebviewclientDialCloseButton);
        webView = (WebView) findViewById(R.id.web_pub_activityWV);
        loadingRing = (ProgressWheel) findViewById(R.id.loadingRing);
        prevButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        prevButton.setVisibility(View.INVISIBLE);

        // The client gets this dialog as its view, together with a true flag; the chrome client
        // only logs console output.
        BdBuzzWebViewClient client = new BdBuzzWebViewClient(context, this, true);
        client.setBackLabel("Numérique");
        client.configureSettings(webView);
        webView.setWebChromeClient(new ConsoleChromeClient(this));
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(new JSInterface(this.context), "bdbuzzApp");
        webView.loadUrl(url);
    }
}
