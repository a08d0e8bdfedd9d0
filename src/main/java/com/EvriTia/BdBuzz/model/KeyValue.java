/*
 * Plain holder pairing a string key with a string value, with no behaviour.
 */
package com.EvriTia.BdBuzz.model;

public class KeyValue
{
	public String key;
	public String value;
}
