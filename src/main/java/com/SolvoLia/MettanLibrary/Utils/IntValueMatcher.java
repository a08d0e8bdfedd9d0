/*
 * Holds one fixed int and tells whether a given int equals it.
 */
package com.SolvoLia.MettanLibrary.Utils;

public class IntValueMatcher
{
	private int value;
	
	public IntValueMatcher(int n)
	{
		value = n;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public boolean matches(int val)
	{
		return val == value;
	}
}
