/*
 * Mutable holder for one collection entry: key, value, type, url and label, plus an optional tag,
 * a sort order and a selection flag. The five-argument constructor leaves tag null and order "0";
 * the empty constructor leaves every string null except order.
 */
package com.EvriTia.BdBuzz;

public class CollectionItem
{
	public String key;
	public String value;
	public boolean selected;
	public String tag = null;
	public String order = "0";
	public String type;
	public String label;
	public String url;
	
	public CollectionItem(String key, String value, String type, String url, String label)
	{
		this.key = key;
		this.value = value;		
		this.type = type;
		this.url = url;
		this.label = label;
	}
	
	public CollectionItem(String key, String value, String type, String url, String label, String tag, String order)
	{
		this.key = key;
		this.value = value;
		this.tag = tag;
		this.order = order;
		this.type = type;
		this.url = url;
		this.label = label;
	}
	
	public CollectionItem()
	{
		key = null;
		value = null;
	}
}
