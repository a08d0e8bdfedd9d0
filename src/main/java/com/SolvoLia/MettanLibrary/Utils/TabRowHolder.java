/*
 * Holds one tab indicator's title and its top and bottom background views, kept as the indicator's
 * tag.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.view.View;
import android.widget.TextView;

class TabRowHolder 
{
	public TextView title;
	public View bottomBackground;
	public View topBackground;

	TabRowHolder(MettanTabActivity activity, TabChangeRelay relay)
	{
	}
}
