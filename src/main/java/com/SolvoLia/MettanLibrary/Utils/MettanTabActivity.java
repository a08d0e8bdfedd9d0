/*
 * A TabActivity base class that builds a custom tab bar: each tab launches an activity through an
 * Intent and gets an inflated indicator with a title, an icon and separate top and bottom
 * background views. onCreate loads the main layout, records screen and device values in static
 * fields, and routes tab changes through TabChangeRelay to highlightTab. highlightTab returns the
 * last selected indicator to its plain look and gives the new one the selected look. Subclasses
 * call the style setters and then addTab; styles are read when each tab is added or highlighted,
 * so call order matters.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;

import java.util.HashMap;


public class MettanTabActivity extends TabActivity implements View.OnTouchListener
{
	/**
	 * Static, so it refers to the TabHost of the most recently created instance; addTab works
	 * through this field.
	 */
	protected static TabHost tabHost;
	
	protected float density;
	
	private RelativeLayout tabLayout;
	private FrameLayout leftZone;
	private FrameLayout rightZone;
	/**
	 * Maps an activity class name to its indicator view; the same name is the tab spec tag, so the
	 * tab id passed to highlightTab finds the view here.
	 */
	private HashMap tabViews = null;
	
	private View selectedTopView = null;
	private View selectedBottomView = null;
	
	
	/**
	 * Tab height in dp, turned into pixels with the screen density in addTab and setTabHeight.
	 */
	private int tabHeight = 50;
	
	private float tabTextSize = 20.0f;
	private int tabTextColor = Color.WHITE;
	
	private boolean useBottomDrawable = false;
	private int bottomColor = Color.BLACK;
	private Drawable bottomDrawable = null;
	
	private boolean useTopDrawable = true;
	private int topBackgroundColor;
	private Drawable topDrawable = null;
	
	private boolean useSelectedBottomDrawable = false;
	private int selectedBottomColor = Color.BLACK;
	private Drawable selectedBottomDrawable = null;
	
	private boolean useSelectedTopDrawable = true;
	private int selectedTopColor;
	private Drawable selectedTopDrawable = null;
	
	
	public static int sdkVersion = -1;
	public static long maxMemory = -1;
	
	/**
	 * Read in onCreate from hidden text views in the layout; -1 when the text is not a whole
	 * number.
	 */
	public static int sizeFlag = -1;
	public static int swFlag = -1;
	
	protected static ImageView animationView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		TextView f = ((TextView)findViewById(R.id.MettanSizeFlag));
		String flag = (String)f.getText();
		
		leftZone = (FrameLayout)findViewById(R.id.tabLeftZone);
		rightZone = (FrameLayout)findViewById(R.id.tabRightZone);
		tabLayout = (RelativeLayout)findViewById(R.id.tabLayout);
		
		// Text that is not a whole number leaves the flag at -1 instead of failing onCreate.
		if (flag == null)
			sizeFlag = -1;
		else {
			try{
				sizeFlag = Integer.parseInt(flag);
			} catch(NumberFormatException e){
				e.printStackTrace();
				sizeFlag = -1;
			}
		}
		
		TextView g = ((TextView)findViewById(R.id.MettanSWFlag));
		String swFlag = (String)g.getText();
		
		if(flag == null)
			this.swFlag = -1;
		else {
			try{
				this.swFlag = Integer.parseInt((String) swFlag);
			} catch(NumberFormatException e){
				e.printStackTrace();
				this.swFlag = -1;
			}
		}
		
		MettanTabActivity.sdkVersion = Build.VERSION.SDK_INT;
		// maxMemory is the most heap, in bytes, the VM will try to use.
		maxMemory = Runtime.getRuntime().maxMemory();
		
        tabHost = getTabHost();
        TabWidget w = getTabWidget();
        
		density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        		
		animationView = (ImageView) findViewById(R.id.LittleAnimation);
        
        // Tab changes are passed on to highlightTab, which restyles the indicators.
        tabHost.setOnTabChangedListener(new TabChangeRelay(this));    
	}



	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
		Log.e("k", "onConfigChangeDansLaTAB");
        super.onConfigurationChanged(newConfig);
    }
	
	
	protected void addTab(Class<?> activity, Drawable drawable, String title)
	{
		Intent intent = new Intent().setClass(this,activity);		
		// Adding 0.5 before the int cast rounds to the nearest pixel: 50 dp at density 1.5 gives
		// 75.5, stored as 75.
		int height = (int) ((tabHeight * density) + 0.5f);
	    View tabView = View.inflate(this, R.layout.tab_bar, null);
	    tabView.setOnTouchListener(this);
	    // The holder keeps the title and both background views, so later restyling and setTabTitle
	    // reach them through the tag.
	    TabRowHolder h = new TabRowHolder(this, null);

	    h.title = (TextView) tabView.findViewById(R.id.tabBarTitle);
	    h.title.setText(title);
	    h.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tabTextSize);
	    h.title.setTextColor(tabTextColor);
	    ImageView img = ((ImageView)tabView.findViewById(R.id.tabBarIcon));
	    img.setImageDrawable(drawable);
	    h.topBackground = tabView.findViewById(R.id.tabBarTopBackground);
	    h.bottomBackground = tabView.findViewById(R.id.tabBarBottomBackground);
	    // With useTopDrawable true but no topDrawable set, the top background keeps what the
	    // tab_bar layout gives it.
	    if (useTopDrawable && topDrawable != null)
			h.topBackground.setBackgroundDrawable(topDrawable);
		else if (!useTopDrawable)
			h.topBackground.setBackgroundColor(topBackgroundColor);
	    
	    if (useBottomDrawable)
	    	h.bottomBackground.setBackgroundDrawable(bottomDrawable);
	    else
	    	h.bottomBackground.setBackgroundColor(bottomColor);

	    tabView.setTag(h);
	    if (tabViews == null)
	    	tabViews = new HashMap();
	    // Keyed by class name, so adding a second tab for the same activity class replaces the
	    // first view in this map.
	    tabViews.put(activity.getName(), tabView);
	    
	    TabHost.TabSpec tabSpec = MettanTabActivity.tabHost.newTabSpec(activity.getName())
								.setIndicator(tabView)
								.setContent(intent);
	    	MettanLogger.logErrorWithTag("TABHOST", "tabhost = " + MettanTabActivity.tabHost);
	    	MettanLogger.logErrorWithTag("TABHOST", "spec = " + tabSpec);
	    MettanTabActivity.tabHost.addTab(tabSpec);
	    
	    // The newly added indicator gets the converted height. Call setTabHeight before
	    // adding tabs for it to apply.
	    TabWidget w = MettanTabActivity.tabHost.getTabWidget();
	    // After addTab the new indicator is the last child of the tab widget.
	    View tabs = w.getChildAt(w.getChildCount() - 1);
	    tabs.getLayoutParams().height = height;
	    Log.e("a", "-----");
	}
	
	protected void highlightTab(String activityName)
	{
		// Ids not added through addTab are ignored.
		if (tabViews != null && tabViews.containsKey(activityName))
		{
			View currentView = (View)tabViews.get(activityName);
			// The previously selected tab gets the unselected top and bottom styling back before
			// the new one is styled.
			if (selectedTopView != null)
			{
				if (useTopDrawable && topDrawable != null)
					selectedTopView.setBackgroundDrawable(topDrawable);
				else if (useTopDrawable)
					selectedTopView.setBackgroundResource(R.xml.tab_host_background);
				else
					selectedTopView.setBackgroundColor(topBackgroundColor);
				
			}
			
			if (selectedBottomView != null)
			{
				if (useBottomDrawable)
					selectedBottomView.setBackgroundDrawable(bottomDrawable);
				else
					selectedBottomView.setBackgroundColor(bottomColor);
			}
				
						
			if (currentView != null && currentView.getTag() != null)
			{
				TabRowHolder holder = (TabRowHolder)currentView.getTag();
				if (useSelectedTopDrawable && selectedTopDrawable != null)
					holder.topBackground.setBackgroundDrawable(selectedTopDrawable);
				else if (useSelectedTopDrawable)
					holder.topBackground.setBackgroundResource(R.xml.tab_host_background_selected);
				else
					holder.topBackground.setBackgroundColor(selectedTopColor);
				
				if (useSelectedBottomDrawable)
					holder.bottomBackground.setBackgroundDrawable(selectedBottomDrawable);
				else
					holder.bottomBackground.setBackgroundColor(selectedBottomColor);
				// Remembered so that the next highlight can restore these views.
				selectedTopView = holder.topBackground;
				selectedBottomView = holder.bottomBackground;
			}
		}
	}
	
	
	
	protected void addLeftView(View view)
	{
		leftZone.addView(view);
	}
	
	protected void addRightView(View view)
	{
		rightZone.addView(view);
	}
	
	/**
	 * The argument is stored and later passed to setBackgroundColor, so it must be a color value
	 * rather than a resource id.
	 */
	protected void setSelectedBottomColor(int resourceId)
	{
		useSelectedBottomDrawable = false;
		selectedBottomColor = resourceId;
	}
	
	protected void setTabHeight(int height)
	{
		this.tabHeight = height;
		// Only the side zones change here; indicators that were already added keep their height.
		int heightDp = (int) ((height * density) + 0.5f);
		leftZone.getLayoutParams().height = heightDp;
		rightZone.getLayoutParams().height = heightDp;
	}
	
	protected void setTabTextColor(int resourceId)
	{
		tabTextColor = resourceId;
	}
	
	protected void setTabTextSize(float textSize)
	{
		tabTextSize = textSize;
	}

	protected void setSelectedTopColor(int selectedColor)
	{
		useSelectedTopDrawable = false;
		selectedTopColor = selectedColor;
	}
	
	/**
	 * Switches the bar to a full-width image: the side zones are emptied and made transparent,
	 * later tabs get transparent backgrounds, and the image is inserted at index 0 so it draws
	 * beneath the other children of tabLayout.
	 */
	protected void setBackgroundImage(int resourceUrl)
	{
		leftZone.setBackgroundColor(Color.TRANSPARENT);
		rightZone.setBackgroundColor(Color.TRANSPARENT);
		leftZone.removeAllViews();
		rightZone.removeAllViews();
		useTopDrawable = false;
		bottomColor = Color.TRANSPARENT;
		topBackgroundColor = Color.TRANSPARENT;
		ImageView background = new ImageView(this);
		// The height comes from ScreenInfo.toPx, which needs a ScreenInfo to have been constructed
		// first to know the density.
		background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenInfo.toPx(tabHeight)));
		background.setImageResource(resourceUrl);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tabLayout.addView(background, 0);
	}
	
	@Override
	protected void onPause() 
	{
		Log.e("lk", "MettanOnPause");
		super.onPause();
	}
	
	public void setTabTitle(View tab, String newTitle)
	{
		// Views with no tag are left unchanged.
		TabRowHolder holder = (TabRowHolder)tab.getTag();
		if (holder != null)
			holder.title.setText(newTitle);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves touches unconsumed, so tab selection still happens.
		return false;
	}
	
}
