/*
 * Keeps a Score only when the series' json is non-null and has a key equal to the score's label.
 */
package com.EvriTia.BdBuzz.model;

import org.json.JSONObject;

class HasJsonKeyPredicate implements com.google.common.base.Predicate
{
	final Serie serie;

	HasJsonKeyPredicate(Serie p1)
	{
		this.serie = p1;
	}

	public boolean apply(Object p1)
	{
		Score s = (Score)p1;
		JSONObject json = serie.json;
		if(json != null)
			return json.has(s.label);
		return false;
	}
}
