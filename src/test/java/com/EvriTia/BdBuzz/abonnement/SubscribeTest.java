package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** J28: subscribe from the page's offer link; the payment never arrives, so the rights poll ends empty-handed. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

	@Test
	public void termsPaymentPageThenRightsPollEndsWithProductNotFound() throws Exception {
		AboActivity abo = openAbo(launchLoggedIn());
		WebView aboPage = readyPage(abo);
		Shadows.shadowOf(aboPage).getWebViewClient().shouldOverrideUrlLoading(aboPage, "abosuscribe://8");
		Dialog subscribe = lastDialog();
		assertTrue(subscribe instanceof SubscribeDialog);

		// The terms box must be ticked first.
		subscribe.findViewById(R.id.asp_button).performClick();
		assertEquals(View.VISIBLE, subscribe.findViewById(R.id.asp_errorLayout).getVisibility());
		((CheckBox) subscribe.findViewById(R.id.asp_check)).setChecked(true);
		subscribe.findViewById(R.id.asp_button).performClick();
		ViewFlipper flipper = subscribe.findViewById(R.id.aboSuscribe_flip);
		WebView web = (WebView) flipper.getCurrentView();
		ShadowWebView pay = Shadows.shadowOf(web);
		String url = pay.getLastLoadedUrl();
		assertTrue(url, url.endsWith("/abonnement/suscribe.php?username=lecteur&aboId=8"));

		// The WebView loads the page and hands its html to HTMLOUT; the buyer follows "Payer" and
		// comes back on the end page.
		finished(web, url);
		assertEquals(false, ((SubscribeDialog) subscribe).refreshPending);
		String end = url.replaceFirst("suscribe\\.php.*", "paypalEnd.php?aboId=8&username=lecteur");
		pay.getWebViewClient().shouldOverrideUrlLoading(web, end);
		assertEquals(end, pay.getLastLoadedUrl());
		finished(web, end);

		// Back shows the rights poll, which finds no subscription 8 after its six tries.
		subscribe.findViewById(R.id.aboSuscribe_BackBut).performClick();
		assertTrue(subscribe.isShowing());
		waitFor("the end of the poll", 1000, () -> lastDialog() != subscribe
				&& "Produit(s) non trouvé(s)".equals(text(lastDialog(), R.id.ErrorDialogText)));
		assertEquals(0, AboManager.getInstance().getRightStatus(";8;", abo));

		// "Non" ends the poll and closes the subscription dialog.
		lastDialog().findViewById(R.id.ErrorDialogButAnnul).performClick();
		idle();
		assertEquals(false, subscribe.isShowing());
	}

	private static void finished(WebView web, String url) throws Exception {
		ShadowWebView shadow = Shadows.shadowOf(web);
		shadow.getWebViewClient().onPageFinished(web, url);
		((PaypalJsBridge) shadow.getJavascriptInterface("HTMLOUT")).processHTML(fetch(url));
	}
}
