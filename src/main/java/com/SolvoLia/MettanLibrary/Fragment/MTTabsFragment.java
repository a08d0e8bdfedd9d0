/*
 * A retained fragment that hosts an activity-backed TabHost and restyles tab indicators when the
 * selection changes. onCreateView inflates the layout and finds the TabHost, onAttach reads the
 * screen density, and onActivityCreated sets up the TabHost, registers this fragment as the
 * tab-change listener and selects the first tab. onTabChanged finds the tab id in tabViews, puts
 * the previously selected top and bottom views back to their plain backgrounds, then gives the new
 * tab's views the selected look and remembers them for the next change.
 */
package com.SolvoLia.MettanLibrary.Fragment;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.R;

import java.util.HashMap;

public class MTTabsFragment extends Fragment implements TabHost.OnTabChangeListener, View.OnTouchListener
{
	private View rootView;
	private TabHost tabHost;
	private int tabHeight = 50;
	private float tabTextSize = 20.0f;
	private int tabTextColor = Color.WHITE;
	private boolean useBottomDrawable = false;
	private int bottomColor = Color.BLACK;
	private Drawable bottomDrawable = null;
	private boolean useTopDrawable = true;
	private Drawable topDrawable = null;
	

	/**
	 * Maps a tab id to its indicator view; the view's tag must be a TabTagHolder for onTabChanged
	 * to restyle it.
	 */
	private HashMap tabViews = null;

	/**
	 * The views styled as selected by the last onTabChanged call, restored on the next one; null
	 * until a tab has been highlighted.
	 */
	private View selectedTopView = null;
	private View selectedBottomView = null;
	
	protected float density;
	
	private boolean initialized = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		// Retaining keeps this instance and its fields across activity re-creation, while
		// onCreateView still runs again for each new view.
		setRetainInstance(true);
		// The initialized flag makes the TabHost setup run at most once for each inflated
		// TabHost.
		if (!initialized)
		{
			MettanLogger.logError("tabhost setup");
			LocalActivityManager manager = new LocalActivityManager(getActivity(), false);
			// A TabHost needs setup with an activity manager before tabs whose content is an
			// Intent can be added.
			tabHost.setup(manager);

			initialized = true;
		}
		
		MettanLogger.logError("activity created");
		
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);
	}
	
	@Override
    public void onAttach(Activity activity) 
    {    
		super.onAttach(activity);
				
		density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		MettanLogger.logError("CreateView");
		rootView = (View)inflater.inflate(R.layout.mttabs_fragment, null);
		
		tabHost = (TabHost)rootView.findViewById(android.R.id.tabhost);
		initialized = false;

		return rootView;
	}
	
	@Override	
	public void onTabChanged(String tabId)
	{
		if (tabViews != null && tabViews.containsKey(tabId))
		{
			View currentTab = (View)tabViews.get(tabId);
			if (selectedTopView != null)
			{
				if (useTopDrawable && topDrawable != null)
					selectedTopView.setBackgroundDrawable(topDrawable);
				else if (useTopDrawable)
					selectedTopView.setBackgroundResource(R.drawable.tab_host_background);
				else
					selectedTopView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			if (selectedBottomView != null)
			{
				if (useBottomDrawable)
					selectedBottomView.setBackgroundDrawable(bottomDrawable);
				else
					selectedBottomView.setBackgroundColor(bottomColor);
			}

			if (currentTab != null && currentTab.getTag() != null)
			{
				TabTagHolder holder = (TabTagHolder)currentTab.getTag();
				holder.topView.setBackgroundResource(R.drawable.tab_host_background_selected); 
				holder.bottomView.setBackgroundColor(Color.parseColor("#252525"));
				selectedTopView = holder.topView;
				selectedBottomView = holder.bottomView;
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the touch unconsumed, so the view's normal click and tab
		// selection still happen.
		return false;
	}
	
}
