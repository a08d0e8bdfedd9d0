/*
 * Holds a label and a start and end index, tied to the CollectionAdapter that created it.
 */
package com.EvriTia.BdBuzz.wishlist;

class ListSlot
{
	public String label;
	public int startIndex;
	public int endIndex;
	final CollectionAdapter owner;
	ListSlot(CollectionAdapter outterInstance,TouchBlockerFirst touch){
		
		owner= outterInstance;
	}
}
