package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.EvriTia.BdBuzz.R;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** Subscribe, the payment never arrives, the rights poll ends empty-handed. My subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

	@After
	public void end() throws Exception {
		newProcess();
	}

	@Test
	public void termsPaymentPageThenRightsPollEndsWithProductNotFound() throws Exception {
		AboActivity abo = openAbo(launchLoggedIn());
		WebView aboPage = readyPage(abo);
		Shadows.shadowOf(aboPage).getWebViewClient().shouldOverrideUrlLoading(aboPage, "abosuscribe://8");
		Dialog subscribe = lastDialog();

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
		String end = url.replaceFirst("suscribe\\.php.*", "paypalEnd.php?aboId=8&username=lecteur");
		pay.getWebViewClient().shouldOverrideUrlLoading(web, end);
		finished(web, end);

		// Back shows the rights poll, which finds no subscription 8 after its six tries.
		subscribe.findViewById(R.id.aboSuscribe_BackBut).performClick();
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

	@Test
	public void listsTheOffersCancelsOneAndKeepsAutoDelete() throws Exception {
		AboActivity abo = openAbo(launchLoggedIn());
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		abo.findViewById(R.id.vitrineAbo_butParam).performClick();
		Dialog mine = lastDialog();
		LinearLayout rows = mine.findViewById(R.id.aboparam_baseContent);
		waitFor("the offers", () -> rows.getChildCount() > 0);
		// One offer (and its divider): subscription 7, renewed on its end date.
		assertEquals(2, rows.getChildCount());
		View row = rows.getChildAt(0);
		assertEquals("Formule Aventure", text(row, R.id.aboparamcell_title));
		assertEquals("prix :\n4.99€/mois", text(row, R.id.aboparamcell_prix));
		String end = LocalDate.now().plusDays(335).toString();
		assertEquals("date renouvellement :\n" + end, text(row, R.id.aboparamcell_renouvellement));

		// Cancel: confirm, then the row says until when it stays valid.
		row.findViewById(R.id.aboparamcell_cancelAbo).performClick();
		assertEquals("Voulez-vous vraiment vous désabonner de \"Formule Aventure\"?", text(lastDialog(), R.id.ErrorDialogText));
		lastDialog().findViewById(R.id.ErrorDialogBut).performClick();
		waitFor("the cancelled row", () -> ("valable jusqu'au :\n" + end).equals(text(rows.getChildAt(0), R.id.aboparamcell_renouvellement)));
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.aboparamcell_cancelAbo).getVisibility());

		// Auto-delete is kept in the settings.
		((CheckBox) mine.findViewById(R.id.aboparam_AutoDeleteCheck)).setChecked(true);
		assertTrue(new String(java.nio.file.Files.readAllBytes(settings().toPath())).contains("<aboAutoDelete>1</aboAutoDelete>"));

		mine.findViewById(R.id.aboparam_barBack).performClick();
	}
}
