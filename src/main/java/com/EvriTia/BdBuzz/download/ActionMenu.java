/*
 * Builds a popup menu of labelled actions and reports taps on it to a DialogCallback. Callers add
 * entries with addItem, then call buildView, which turns the entries into a layout stored in
 * popupView. The view is a full-size background layer with a header image, and a right-aligned
 * column of one button per entry beneath it. That column scrolls when it would not fit the screen.
 * A tap on the background calls onPanelClosed. A tap on a button calls onAction with that entry's
 * action value.
 */
package com.EvriTia.BdBuzz.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

import java.util.ArrayList;

public class ActionMenu implements View.OnClickListener {
	private Context context;
	/**
	 * Holds ActionEntry objects in insertion order, and buildView makes one button from each.
	 * Entries added after buildView do not appear until buildView runs again.
	 */
	private ArrayList items;
	private DialogCallback listener;
	/**
	 * Stays null until buildView runs. onClick compares against it to tell a background tap from
	 * an item tap.
	 */
	public View popupView;
	
	public ActionMenu(Context context, DialogCallback listener)
	{
		this.context = context;
		this.listener = listener;
		items = new ArrayList();
	}
	
	// Adds a new item to the menu
	public void addItem(String text, int action)
	{
		items.add(new ActionEntry(this, text, action));
	}
	
	// Constructs the action menu popup layout
	public void buildView()
	{
		int menuMaxHeight = 0;
		int itemHeight = 0;
		int totalItemsHeight = 0;

		// Usable height is the longer screen side, or the shorter side on extra-large screens,
		// minus 64dp. At density 2 with a 1280px long side, this gives 1280 - 128 = 1152px.
		menuMaxHeight = ScreenInfo.longerSide;
		if (Main.isXLargeScreen())
			menuMaxHeight = ScreenInfo.shorterSide;
		menuMaxHeight -= ScreenInfo.toPx(64);
		
		// Creates the popup layout
		RelativeLayout fullPopupLayout = new RelativeLayout(context);
		fullPopupLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The full-screen background takes clicks so a tap outside the item column closes the menu
		// through onClick.
		fullPopupLayout.setOnClickListener(this);

		// Creates the popup head image
		ImageView popupHead = new ImageView(context);
		RelativeLayout.LayoutParams popupHeadLayoutParams = new RelativeLayout.LayoutParams(ScreenInfo.toPx(25), ScreenInfo.toPx(15)); 
		popupHeadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		popupHeadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		popupHeadLayoutParams.setMargins(0, ScreenInfo.toPx(1), ScreenInfo.toPx(30), 0);
		popupHead.setLayoutParams(popupHeadLayoutParams);
		// The same id value is the anchor of the BELOW rules further down, which place the item
		// column under the header image.
		popupHead.setId(0x331A2FD9);
		popupHead.setImageResource(R.drawable.popup_head1);
		fullPopupLayout.addView(popupHead);			

		// Creates the items container
		itemHeight = ScreenInfo.toPx(30);
		// Each item is a fixed 30dp tall, so the column height is the item count times that. For
		// example, 20 items at density 2 give 20 * 60 = 1200px.
		totalItemsHeight = items.size() * itemHeight;
		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		// Taking the numbers above, 1200px exceeds 1152px, so the column goes into a ScrollView
		// capped at 1152px. Otherwise the column is added directly at its full height.
		if (totalItemsHeight > menuMaxHeight) {
			// When the menu is taller than usable space, it's contained in a scrolling view
			ScrollView scrollView = new ScrollView(context);
			scrollView.setScrollbarFadingEnabled(false);
			RelativeLayout.LayoutParams paramsScrollView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, menuMaxHeight);
			paramsScrollView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			paramsScrollView.addRule(RelativeLayout.BELOW, 0x331A2FD9);
			paramsScrollView.setMargins(0, 0, ScreenInfo.toPx(10), 0);
			scrollView.setLayoutParams(paramsScrollView);
			scrollView.setBackgroundResource(R.drawable.popupbackground1);
			// The inner column keeps its full height inside the ScrollView, so the content is
			// taller than the capped viewport and can scroll.
			innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenInfo.toPx(200), totalItemsHeight));
			scrollView.addView(innerLayout);
			fullPopupLayout.addView(scrollView);
		} else {
			// When the menu doesn't need scrolling
			RelativeLayout.LayoutParams paramsInnerLayout = new RelativeLayout.LayoutParams(ScreenInfo.toPx(200), totalItemsHeight);
			paramsInnerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			paramsInnerLayout.addRule(RelativeLayout.BELOW, 0x331A2FD9);
			paramsInnerLayout.setMargins(0, 0, ScreenInfo.toPx(10), 0);
			innerLayout.setLayoutParams(paramsInnerLayout);
			innerLayout.setBackgroundResource(R.drawable.popupbackground1);
			fullPopupLayout.addView(innerLayout);
		}
		
		// Applies the buttons theme font to every item in the menu
		for (int i = 0; i < items.size(); i++)
		{
			ActionEntry entry = (ActionEntry)items.get(i);
			Button entryButton = (Button)View.inflate(context, R.layout.album_actionmenubutton, null);
			entryButton.setText(entry.label);
			entryButton.setTypeface(ActionButtonStyler.getInstance().defaultFont);
			// The entry is stored as the tag so onClick can recover its action value from the
			// clicked button.
			entryButton.setTag(entry);
			entryButton.setOnClickListener(this);
			entryButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ScreenInfo.toPx(30)));
			innerLayout.addView(entryButton);
		}
		
		popupView = fullPopupLayout;
	}
	
	public void onClick(View view)
	{
		// Clicked on the background, close the dialog
		if (view == popupView)
		{
			listener.onPanelClosed();
		}
		else
		{
			// Only views with a tag, which are the item buttons, produce an action. Any other view
			// is ignored.
			if (view.getTag() != null)
			{
				ActionEntry entry = (ActionEntry)view.getTag();
				listener.onAction(entry.value);
			}
		}
	}
}
