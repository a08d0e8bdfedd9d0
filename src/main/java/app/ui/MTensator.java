package app.ui;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns a text into a token safe to keep in the preferences (Base64 of its UTF-8 bytes, one line).
 */
public class MTensator
{
	public static String encode(String value)
	{
		if (value == null)
			return null;
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
