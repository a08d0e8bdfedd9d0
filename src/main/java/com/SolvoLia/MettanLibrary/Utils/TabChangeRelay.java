/*
 * Forwards each tab change to the activity's highlightTab, passing the tab id, which addTab sets
 * to the activity class name.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.widget.TabHost;

class TabChangeRelay implements TabHost.OnTabChangeListener
{
	final MettanTabActivity activity;
	
	TabChangeRelay(MettanTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) 
	{
		activity.highlightTab(tabId);
	}
	
}
