/*
 * Callback contract for objects that must react when a tab's configuration changes; it receives
 * the new Configuration.
 */
package com.EvriTia.BdBuzz;

import android.content.res.Configuration;

public interface ConfigurationListener 
{
	public void onTabConfigurationChanged(Configuration newConfig);
}
