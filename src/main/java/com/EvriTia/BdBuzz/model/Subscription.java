/*
 * Subscription with an id and start and end dates; fromJson reads idAbonnement, startDate and
 * endDate, and toJson writes those three keys by string building.
 */
package com.EvriTia.BdBuzz.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.strings.StringHelper;

public class Subscription
{
	public int subscriptionId;
	public String startDate;
	public String endDate;

	public void fromJson(JSONObject json) throws JSONException
	{
		subscriptionId = json.getInt("idAbonnement");
		startDate = json.getString("startDate");
		endDate = json.getString("endDate");
	}

	public String toJson()
	{
		// The id is written in quotes, e.g. {"idAbonnement":"7", ...}; org.json getInt accepts
		// such numeric strings, so fromJson can read the output back.
		return StringHelper.appendTwo(StringHelper.newBuilder("{\"")
			.append("idAbonnement")
			.append("\":\"")
			.append(subscriptionId)
			.append("\", \"")
			.append("startDate")
			.append("\":\"")
			.append(startDate)
			.append("\", \"")
			.append("endDate")
			.append("\":\""), endDate, "\"}");
	}

}
