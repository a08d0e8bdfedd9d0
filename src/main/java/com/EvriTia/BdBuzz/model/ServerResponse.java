/*
 * Tracks a server reply about one album: the constructor takes the album's numeric id, and
 * parseResponse sets state to 5 and fills message, errorCode and complement. equals and hashCode
 * use only albumId, so two responses for the same album are equal as set or map keys.
 */
package com.EvriTia.BdBuzz.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse
{
	public int state;
	public int retryCount;
	public Album album;
	public int albumId;
	public String message;
	public int errorCode;
	public String complement;
	public Serie listener;
	public String detail;
	public int status;

	public ServerResponse(Album album)
	{
		state = 0;
		retryCount = 0;
		albumId = album.getAlbumIdNumber();
		// A non-numeric albumId gives -1, and the album field then stays null.
		if (albumId > -1)
		{
			this.album = album;
		}
	}

	public void parseResponse(String jsonString)
	{
		// state becomes 5 before parsing, so it stays 5 even when the JSON fails; fields read
		// before the failing key keep their new values.
		state = 5;
		try
		{
			JSONObject json = new JSONObject(jsonString);
			message = json.getString("msg");
			errorCode = json.getInt("errorCode");
			complement = json.getString("complement");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Compares exact classes, so a subclass instance never equals a ServerResponse.
		if (ServerResponse.class != obj.getClass())
		{
			return false;
		}

		ServerResponse other = (ServerResponse) obj;
		if (other.albumId != albumId) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return albumId;
	}
}
