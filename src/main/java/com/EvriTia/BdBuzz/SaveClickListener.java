/*
 * Click listener that writes the five typed character names to the Perso table through
 * BuzzDatabase.setPersoName, the first field to id 0 through the fifth to id 4.
 */
package com.EvriTia.BdBuzz;

import android.view.View;
import android.widget.EditText;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;

/** The listener that is bound to infos to save the personalisations */
class SaveClickListener implements View.OnClickListener {
	SaveClickListener(Infos infos,EditText perso1Edit,EditText perso2Edit,EditText perso3Edit,EditText perso4Edit,EditText perso5Edit) {
		owner=infos;
		this.perso1Edit=perso1Edit;
		this.perso2Edit=perso2Edit;
		this.perso3Edit=perso3Edit;
		this.perso4Edit=perso4Edit;
		this.perso5Edit=perso5Edit;
	}

	final Infos owner;
	final EditText perso1Edit;
	final EditText perso2Edit;
	final EditText perso3Edit;
	final EditText perso4Edit;
	final EditText perso5Edit;

	@Override
	public void onClick(View v) {
		MettanLogger.logError("onClic go "+perso1Edit.getText().toString());
		// Each call opens the database if needed and skips only null names or ids outside 0 to 4,
		// so all five writes run independently and an empty field is stored as an empty name.
		BuzzDatabase.setPersoName(0,perso1Edit.getText().toString());
		BuzzDatabase.setPersoName(1,perso2Edit.getText().toString());
		BuzzDatabase.setPersoName(2,perso3Edit.getText().toString());
		BuzzDatabase.setPersoName(3,perso4Edit.getText().toString());
		BuzzDatabase.setPersoName(4,perso5Edit.getText().toString());
	}
}
