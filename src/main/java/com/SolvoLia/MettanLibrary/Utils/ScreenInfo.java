/*
 * Records screen size, orientation and density in static fields, filled by the constructor from an
 * activity's default display, so that any code can read them once a ScreenInfo has been made.
 * primaryWidth and primaryHeight hold the screen in landscape terms, and toPx converts dp using
 * the stored density. refreshScreenSize updates the width fields and sets orientationChanged when
 * the display's orientation differs from the stored one.
 */
package com.SolvoLia.MettanLibrary.Utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class ScreenInfo
{
	public static Display display;
	public static int primaryWidth;
	public static int primaryHeight;
	public static int secondaryWidth;
	public static int secondaryHeight;
	public static int orientation;
	public static int savedOrientation;
	public static int longerSide;
	public static int shorterSide;
	public static boolean orientationChanged;
	public static int realWidth;
	public static int realHeight;
	private static float density;
	public static Activity activity;
	
	
	public ScreenInfo(Activity activity)
	{
		orientationChanged = false;
		this.activity = activity;
		display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		longerSide = Math.max(width,height);
		shorterSide = Math.min(width, height);
		if(width > height)
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		else
			orientation = Configuration.ORIENTATION_PORTRAIT;
		// Portrait swaps the sides so that primaryWidth is the longer one: a 720x1280 portrait
		// display gives primaryWidth 1280 and primaryHeight 720.
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			primaryWidth = display.getHeight();
			primaryHeight = display.getWidth();
			secondaryWidth = primaryWidth;
			secondaryHeight = primaryHeight;
		}
		else
		{
			primaryWidth = display.getWidth();
			primaryHeight = display.getHeight();
			secondaryWidth = primaryWidth;
			secondaryHeight = primaryHeight;
			
		}
		savedOrientation = -1;
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// densityDpi divided by 160 gives the dp scale, e.g. 320 dpi gives 2.0.
		density = metrics.densityDpi / 160f;
		
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(outMetrics);
		realWidth = outMetrics.widthPixels;
		realHeight = outMetrics.heightPixels;
		// getRealSize is looked up by reflection; if the call fails, the values from getMetrics
		// stay.
		try 
		{
			Point outPoint = new Point();
			Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
			mGetRawH.invoke(defaultDisplay, outPoint);
			realWidth = outPoint.x;
			realHeight = outPoint.y;
		}
		catch (Exception e) {
		}
	}

	public static int toPx(int dp) 
	{
		// Rounds to the nearest pixel: 50 dp at density 2.0 gives 100. Before any constructor call
		// the density is 0, so every result is 0.
		return (int) ((dp * density) + 0.5f);
	}
	
	public static void refreshScreenSize()
	{
		// Requires the constructor to have run, since it reads the stored activity.
		int previousOrientation = ScreenInfo.orientation;
		display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int currentOrientation = (width > display.getHeight())? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		if(currentOrientation != previousOrientation)
		{
			if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				primaryWidth = width;
				secondaryWidth = width;
			}
			else
			{
				int firstWidthTrigger = ScreenInfo.primaryWidth;
				int firstHeightTrigger = ScreenInfo.primaryHeight;
				// Overwrites whichever primary side is currently the shorter one: with primary
				// 1280x720 and a new portrait width of 720, primaryHeight and secondaryHeight
				// become 720.
				if(Math.min(firstWidthTrigger,firstHeightTrigger) == firstWidthTrigger)
				{
					primaryWidth = width;
					secondaryWidth = width;
				}
				else
				{
					primaryHeight = width;
					secondaryHeight = width;
				}
			}
			orientationChanged = true;
		}
	}
}
