/*
 * Dialog with one margin-trim checkbox for a player: it shows the current PlayerOptions value on
 * create and, when confirmed, writes back a changed value, refreshes the player and closes.
 */
package com.EvriTia.BdBuzz.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.EvriTia.BdBuzz.R;

public class PlayerOptionsDialog extends Dialog implements View.OnClickListener 
{
	private PlayerOptions settings;
	/**
	 * Typed as PlayerMarker but cast to Player on confirm, so it must be a Player instance.
	 */
	private PlayerMarker player;
	private CheckBox mergeCheckBox;

	public PlayerOptionsDialog(Context context, PlayerOptions settings, PlayerMarker player) {
		super(context);
		this.settings = settings;
		this.player = player;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.PlayerOptionsConfirm:
				// The setter runs only when the box differs from the stored value; the refresh
				// runs either way.
				if (mergeCheckBox.isChecked() != settings.isTrimMargin())
				{
					settings.setTrimMargin(mergeCheckBox.isChecked());
				}
				((Player) player).refresh();
				
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.player_options_dial);

		((Button) this.findViewById(R.id.PlayerOptionsConfirm)).setOnClickListener(this);
		
		// Assigned here, so onClick depends on onCreate having run.
		mergeCheckBox = (CheckBox) findViewById(R.id.PlayerOptionsMargeCB);
		mergeCheckBox.setChecked(settings.isTrimMargin());
	}
}
