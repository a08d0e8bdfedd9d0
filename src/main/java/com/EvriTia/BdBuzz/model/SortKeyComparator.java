/*
 * Orders Score items by ascending rank by subtracting one rank from the other.
 */
package com.EvriTia.BdBuzz.model;

import java.util.Comparator;

class SortKeyComparator implements Comparator
{
	SortKeyComparator(Serie p1)
	{
	}

	public int compare(Object p1, Object p2)
	{
		Score mp1 = (Score)p1;
		Score mp2 = (Score)p2;

		return mp1.rank - mp2.rank;
	}
}
