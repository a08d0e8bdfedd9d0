/*
 * Callback with no arguments, called by StackTask once a TaskQueue has no items left.
 */
package com.SolvoLia.MettanLibrary.Utils;

public interface OnCompleteListener 
{
	public void onComplete();
}
