/*
 * Orders albums by ascending volume, with volume 0 treated as 9999 so it goes last. Ties are
 * broken by getAlbumIdNumber.
 */
package com.EvriTia.BdBuzz.model;

import java.util.Comparator;

class AlbumComparator implements Comparator
{
	AlbumComparator(Serie p1)
	{
	}

	public int compare(Object p1, Object p2)
	{
		Album mp1 = (Album)p1;
		Album mp2 = (Album)p2;

		// Un volume 0 est classe en dernier (9999)
		int v1 = mp1.volume;
		int v2 = mp2.volume;

		if(v1 == 0)
			v1 = 9999;

		if(v2 == 0)
			v2 = 9999;

		// Example: volumes 0 and 2 give 9999 - 2 = 9997, which is positive, so the album with
		// volume 2 comes first.
		if(v1 != v2)
			return v1 - v2;
		return mp1.getAlbumIdNumber() - mp2.getAlbumIdNumber();
	}


	
}
