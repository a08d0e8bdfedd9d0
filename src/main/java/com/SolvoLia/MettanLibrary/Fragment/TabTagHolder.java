/*
 * Pairs the top and bottom background views of one tab indicator, kept as its tag.
 */
package com.SolvoLia.MettanLibrary.Fragment;

import android.view.View;

class TabTagHolder 
{
	public View topView;
	public View bottomView;
}
