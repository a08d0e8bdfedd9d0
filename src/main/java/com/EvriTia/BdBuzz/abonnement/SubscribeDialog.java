/*
 * Full-screen dialog that loads a subscription web page for one aboId and can swap in a
 * RefreshDialog view that polls for the new right. onCreate styles the terms text, wires the
 * buttons and adds a WebView with a JavaScript bridge named HTMLOUT. It then loads a URL built
 * from the API base, the encoded login and aboId. Back presses and dismiss share one path: a
 * pending refresh makes the press show the refresh view, a refresh view that exists makes presses
 * do nothing, and otherwise the dialog closes.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.pnikosis.materialishprogress.ProgressWheel;
import app.archive.AnimationUtils;

/**
 * Full-screen dialog with a ViewFlipper. Child 0 is the terms panel of the layout, child 1 the
 * subscription WebView, and child 2 the rights-refresh view added on demand.
 */
public class SubscribeDialog extends Dialog implements SubscribeHost {

    /**
     * Non-null while the refresh view is shown. In that state back presses and dismiss are
     * ignored, so the dialog closes only after closeRefreshView.
     */
    private RefreshDialog refreshView;
    Context context;
    boolean refreshPending = false;
    private int aboId;

    ViewFlipper flipper;
    ProgressWheel loadingWheel;
    TextView errorText;
    CheckBox termsCheck;


    public SubscribeDialog(final Context _context, final int aboId) {
        super(_context, android.R.style.Theme);

        context = _context;

        this.aboId = aboId;
    }

     /**
      * Adds the refresh view as the last flipper child and shows it. It clears refreshPending so the next
      * back press does not add a second one.
      */
     final void showRefreshView(){
        refreshView = new RefreshDialog(context, this,aboId);
        flipper.addView(refreshView.view);

        flipper.setInAnimation(AnimationUtils.slideInLeft());
        flipper.setOutAnimation(AnimationUtils.slideOutRight());
        flipper.setDisplayedChild(flipper.indexOfChild(refreshView.view));


        refreshPending = false;
    }

     public void closeRefreshView(){
        // The reference is cleared before onBackPressed so that the call reaches super.dismiss
        // instead of being ignored.
        refreshView = null;
        onBackPressed();
    }

    @Override
    public void dismiss() {
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        if(refreshPending)
            showRefreshView();
        else if(refreshView == null)
            super.dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; requesting one
        // afterwards throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.abo_suscribe_dialog);

        loadingWheel = (ProgressWheel) findViewById(R.id.aboSuscribe_loading);
        flipper = (ViewFlipper) findViewById(R.id.aboSuscribe_flip);

        termsCheck = (CheckBox) findViewById(R.id.asp_check);
        errorText = (TextView) findViewById(R.id.asp_errorLayout);

        TextView txtCGV = (TextView)findViewById(R.id.asp_checkTxt);
        txtCGV.setText(Html.fromHtml("<font color='#000000'>En cochant cette case, j'accepte et je reconnais avoir pris connaissance des </font><u><b><i><font color='#0000FF'>Conditions Générales de Vente.</font></i></b></u>"));
        txtCGV.setOnClickListener(new CgvLinkClickListener(this));
        txtCGV.setTypeface(ActionButtonStyler.getInstance().defaultFont);
        txtCGV.setTextSize(17);

        errorText.setTypeface(ActionButtonStyler.getInstance().defaultFont);
        errorText.setTextSize(18);

        TextView title = (TextView) findViewById(R.id.asp_title);
        title.setTypeface(ActionButtonStyler.getInstance().defaultFont);
        title.setTextSize(24);


        Button retour = (Button )findViewById(R.id.aboSuscribe_BackBut);
        retour.setOnClickListener(new BackPressClickListener(this));

        Button valid = (Button )findViewById(R.id.asp_button);
        valid.setOnClickListener(new ToggleCgvClickListener(this));

        // Added after the terms panel, so the WebView takes flipper index 1, the one that
        // ToggleCgvClickListener shows, and the refresh view comes after it.
        WebView webView = new WebView(context);


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);


        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The page's JavaScript can call the bridge object's exposed methods as window.HTMLOUT.
        webView.addJavascriptInterface(new PaypalJsBridge(this), "HTMLOUT");

        webView.setWebViewClient(new PaypalWebViewClient(this));
        webView.setWebChromeClient(new ConsoleLogChromeClient(this));




        flipper.addView(webView);
        // Example with aboId 12: the secured base URL followed by ?username=<encoded
        // login>&aboId=12.
        String url = ApiUrls.getApiUrlBySecurity(context.getString(R.string.URL_abo_suscribe),true) + "?username=" + AppSettings.getEncodedLogin() + "&aboId=" + aboId;
        MettanLogger.logError("url : " + url);

        webView.loadUrl(url);
    }


}
