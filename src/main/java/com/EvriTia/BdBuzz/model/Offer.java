/*
 * Subscription offer filled by fromJson from the keys nom, prix, id, endDate and renewal; any
 * nonzero renewal sets autoRenew, and startDate must be present or the call throws.
 */
package com.EvriTia.BdBuzz.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer
{
	public String name;
	public Double price;
	public int planId;
	public String endDate;
	public boolean autoRenew;

	public void fromJson(JSONObject json) throws JSONException {

		name = json.getString("nom");
		price = json.getDouble("prix");
		json.getString("startDate");
		endDate = json.getString("endDate");
		planId = json.getInt("id");
		autoRenew = (json.getInt("renewal") != 0);
	}
}
