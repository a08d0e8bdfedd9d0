/*
 * Base list adapter that holds the shared enabled flag and leaves counting, mode switching and
 * view building to subclasses. Unless overridden, countItems and setMode throw
 * NullPointerException, the four BaseAdapter methods throw RuntimeException, and toggle does
 * nothing.
 */
package com.EvriTia.BdBuzz.vitrine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class BaseVitrineAdapter extends BaseAdapter {
	
	public boolean enabled = false;
	
	public int countItems() {
		
		throw null;
	}
	
	public void setMode(int mode) {
		
		throw null;
	}
	
	public void toggle() {
	}

	@Override
	public int getCount() {
		
		throw new RuntimeException("please override me");
	}

	@Override
	public Object getItem(int position) {
		
		throw new RuntimeException("please override me");
	}

	@Override
	public long getItemId(int position) {
		
		throw new RuntimeException("please override me");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		throw new RuntimeException("please override me");
	}
}
