/*
 * Clears the owning PaidModeDialog's layout background on every tick change, removing the red
 * border its acceptance check paints.
 */
package com.EvriTia.BdBuzz;

import android.widget.CompoundButton;

class BackgroundResetListener implements CompoundButton.OnCheckedChangeListener
{
	final PaidModeDialog parent;
	BackgroundResetListener(PaidModeDialog p)
	{
		parent = p;
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{	
		parent.layout.setBackgroundDrawable(null);
	}
}
