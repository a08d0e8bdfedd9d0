/*
 * Describes one downloaded item kept in SharedPreferences as a JSON string under "MTPrefFile_"
 * plus its download key. saveToPreferences builds that JSON by hand and loadFromPreferences parses
 * it back; deleteDownload removes the entry and the file or folder at filePath. The editor methods
 * only stage changes, so the caller has to commit or apply the editor.
 */
package com.EvriTia.BdBuzz.model;

import android.content.SharedPreferences;

import com.EvriTia.BdBuzz.AppUtils;

import app.util.strings.StringHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecord
{
	public String downloadKey;
	public String filePath;
	public String subscriptionIds;
	public String serieId;
	public String downloadedDate;
	public int downloadedFrom;

	private String getPreferenceKey(String downloadKey)
	{
		return StringHelper.concat2("MTPrefFile_", downloadKey);
	}

	public void deleteDownload(SharedPreferences.Editor editor)
	{
		editor.remove(getPreferenceKey(this.downloadKey));
		File file = new File(this.filePath);
		if (file.exists())
		{
			AppUtils.deleteRecursive(file);
		}
	}

	public void loadFromPreferences(String downloadKey, SharedPreferences preferences)
	{
		// A missing entry reads as "{}", so getString("path") throws, the exception is caught and
		// every field keeps its earlier value; downloadKey is set last, only after every key
		// parsed.
		String jsonString = preferences.getString(getPreferenceKey(downloadKey), "{}");
		try
		{
			JSONObject json = new JSONObject(jsonString);
			this.filePath = json.getString("path");
			this.subscriptionIds = json.getString("idsAbo");
			this.serieId = json.getString("idSerie");
			this.downloadedDate = json.getString("downloadedDate");
			this.downloadedFrom = json.getInt("downloadedFrom");
			this.downloadKey = downloadKey;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void saveToPreferences(SharedPreferences.Editor editor)
	{
		// Values go in as they are between quotes and downloadedFrom goes in bare, matching getInt
		// on load; a null field is written as the text null in quotes and so loads back as the
		// string "null".
		String jsonString = StringHelper.newBuilder("{\"")
			.append("path")
			.append("\":\"")
			.append(this.filePath)
			.append("\", \"")
			.append("idsAbo")
			.append("\":\"")
			.append(this.subscriptionIds)
			.append("\", \"")
			.append("idSerie")
			.append("\":\"")
			.append(this.serieId)
			.append("\", \"")
			.append("downloadedDate")
			.append("\":\"")
			.append(this.downloadedDate)
			.append("\", \"")
			.append("downloadedFrom")
			.append("\":")
			.append(downloadedFrom)
			.append("}")
			.toString();
		editor.putString(getPreferenceKey(this.downloadKey), jsonString);
	}

}
