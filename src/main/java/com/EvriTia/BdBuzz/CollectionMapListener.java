/*
 * Passes each map result, together with the Collection it was built for, to the static
 * Collection.openAlbum.
 */
package com.EvriTia.BdBuzz;

import java.util.HashMap;

class CollectionMapListener implements MapCallback
{
	final Collection collection;

	CollectionMapListener(Collection collection)
	{
		this.collection = collection;
	}

	@Override
	public void onResult(final HashMap map)
	{
		Collection.openAlbum(collection, map);
	}
}
