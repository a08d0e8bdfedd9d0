package com.EvriTia.BdBuzz.abonnement;

import static com.EvriTia.BdBuzz.abonnement.AboHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.AboParamDialog;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: my subscriptions from the subscription screen's menu: the offers held, cancel one, auto-delete. */
@RunWith(RobolectricTestRunner.class)
public class MySubscriptionsTest {

	@Test
	public void listsTheOffersCancelsOneAndKeepsAutoDelete() throws Exception {
		AboActivity abo = openAbo(launchLoggedIn());
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		abo.findViewById(R.id.vitrineAbo_butParam).performClick();
		Dialog mine = lastDialog();
		assertTrue(mine instanceof AboParamDialog);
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
		Dialog confirm = lastDialog();
		assertEquals("Voulez-vous vraiment vous désabonner de \"Formule Aventure\"?", text(confirm, R.id.ErrorDialogText));
		confirm.findViewById(R.id.ErrorDialogBut).performClick();
		waitFor("the cancelled row", () -> rows.getChildCount() == 2
				&& text(rows.getChildAt(0), R.id.aboparamcell_renouvellement).startsWith("valable"));
		View cancelled = rows.getChildAt(0);
		assertEquals("valable jusqu'au :\n" + end, text(cancelled, R.id.aboparamcell_renouvellement));
		assertEquals(View.GONE, cancelled.findViewById(R.id.aboparamcell_cancelAbo).getVisibility());
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.aboparamcell_canceledAbo).getVisibility());

		// Auto-delete is kept in the settings.
		((CheckBox) mine.findViewById(R.id.aboparam_AutoDeleteCheck)).setChecked(true);
		assertTrue(AppSettings.aboAutoDelete);
		assertTrue(fetchSettings().contains("<aboAutoDelete>1</aboAutoDelete>"));

		// The stand-in keeps the cancellation: a new opening lists the offer as not renewed.
		mine.findViewById(R.id.aboparam_barBack).performClick();
		abo.findViewById(R.id.vitrineAbo_mainHeadMenuButton).performClick();
		abo.findViewById(R.id.vitrineAbo_butParam).performClick();
		LinearLayout again = lastDialog().findViewById(R.id.aboparam_baseContent);
		waitFor("the offers again", () -> again.getChildCount() > 0);
		assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.aboparamcell_cancelAbo).getVisibility());
		lastDialog().findViewById(R.id.aboparam_barBack).performClick();
	}
}
