/*
 * Static helpers for stream copying, ISBN-10/ISBN-13 conversion, query-string parsing, a
 * persistent per-install id, blank checks, XML parsing through XmlItemListHandler, and file
 * writing and deletion. Failures are logged or swallowed and show up as null or "ERROR" returns
 * instead of exceptions.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.xml.sax.SAXException;

public class AppUtils {
	/**
	 * Indexed by check-digit value: 0 to 9 give digits, 10 gives 'X' for ISBN-10, and 11 gives '0'
	 * for when the ISBN-10 sum is a multiple of 11.
	 */
	private static String CHECK_CHARS = new String("0123456789X0");
	private static String DEVICE_ID_KEY = "mtsku";
	
	/**
	 * Copies in 1024-byte chunks until end of stream. Any exception silently ends the copy, and
	 * neither stream is closed.
	 */
	public static void copyStream(InputStream input, OutputStream output) {
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = input.read(buffer, 0, 1024)) != -1) {
				output.write(buffer, 0, length);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Prefixes "978" to the first nine characters, dropping the old check digit. It then appends a
	 * check digit from weights alternating 1 and 3, giving (10 - sum % 10) % 10. Example:
	 * "0306406152" gives sum 93, check 7, result "9780306406157". Null, a length other than 10, or
	 * a non-digit among the first nine gives "ERROR".
	 */
	public static String toIsbn13(String isbn10) {
		if (isbn10 == null || isbn10.length() != 10) {
			return "ERROR";
		}
		String isbn13 = "978";
		isbn13 += isbn10.substring(0, 9);
		boolean hadError = false;
		int sum = 0; // Ignorer le dernier caractere

		for (int i = 0; i < 12; i++) {
			if (hadError == false) {
				int weight = digitValue(isbn13.charAt(i));
				if (weight == -1) {
					hadError = true;
				} else {
					if ((i % 2) == 0) { // Poids de 1
						sum += weight;
					} else {
						sum += weight * 3;
					}
				}
			}
		}

		if (hadError == true) {
			return "ERROR";
		} else {

			int chkDigitValue = sum % 10;
			if (chkDigitValue != 0) {
				chkDigitValue = 10 - chkDigitValue;
			}
			isbn13 += CHECK_CHARS.substring(chkDigitValue, chkDigitValue + 1);
		}

		return isbn13;
	}

	/**
	 * Takes the nine digits after the three-character prefix, weights them 10 down to 2, and
	 * appends 11 - sum % 11 through CHECK_CHARS. Example: "9780306406157" gives 030640615, sum
	 * 130, 130 % 11 = 9, check 2, result "0306406152". The input needs at least 12 characters.
	 */
	public static String toIsbn10(String isbn13) {
		String isbn10 = isbn13.substring(3, 12);
		boolean hadError = false;
		int sum = 0; // Ignorer le dernier caractere
		for (int i = 0; i < 9; i++) {
			if (hadError == false) {
				int weight = digitValue(isbn10.charAt(i));
				if (weight == -1) {
					hadError = true;
				} else {
					sum += (10 - i) * weight;
				}
			}
		}

		if (hadError == true) {
			return "ERROR";
		} else {

			int remainder;
			remainder = 11 - (sum % 11);
			isbn10 += CHECK_CHARS.substring(remainder, remainder + 1);
		}

		return isbn10;
	}
	
	/**
	 * Returns -1 for any non-digit, including 'X', and callers treat that as an error.
	 */
	static int digitValue(char c) {
		int v;
		switch (c) {
			case '0':
	            v = 0;
	            break;
			case '1':
	            v = 1;
	            break;
			case '2':
	            v = 2;
	            break;
			case '3':
	            v = 3;
	            break;
			case '4':
	            v = 4;
	            break;
			case '5':
	            v = 5;
	            break;
			case '6':
	            v = 6;
	            break;
			case '7':
	            v = 7;
	            break;
			case '8':
	            v = 8;
	            break;
			case '9':
	            v = 9;
	            break;
			default:
				v = -1;
		}
        return v;
    }

	public static HashMap parseQueryParams(String uri) {
		HashMap params = new HashMap();
		
		int schemeEndPos = uri.indexOf("://");
		
		if (schemeEndPos == -1 && schemeEndPos + 3 >= uri.length()) {
			return null;
		}
		if (schemeEndPos != -1) {
			schemeEndPos += 3;
			if (schemeEndPos >= uri.length()) {
				return null;
			}
			uri = uri.substring(schemeEndPos);
		}
		boolean b = false;
		String key, value;
		int eqPos, nextAmpPos;
		while (!b) {
			eqPos = uri.indexOf("=");
			if (eqPos == -1) {
				break;
			}
			key = uri.substring(0, eqPos);
			
			uri = uri.substring(eqPos);
			
			nextAmpPos = uri.indexOf("&");
			if (nextAmpPos == -1) {
				value = uri.substring(1);
				b = true;
			} else {
				value = uri.substring(1, nextAmpPos);
			}
			params.put(key, value);
			
			nextAmpPos++;
			
			if (nextAmpPos >= uri.length()) {
				b = true;
			} else {
				uri = uri.substring(nextAmpPos);
			}
		}
		
		return params;
	}

	/**
	 * Created on the first call and stored in the package-named private preferences: a random
	 * UUID, then "-_", then ANDROID_ID (which reads "null" when absent). Later calls return the
	 * stored value.
	 */
	public static String getInstallId(Context c) {
		String id;
		
		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
				
		id = prefs.getString(DEVICE_ID_KEY, null);
		if (id == null) {
			String androidId = "" + Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			id = UUID.randomUUID().toString() + "-_" + androidId;
			prefs.edit().putString(DEVICE_ID_KEY, id).apply();
		}
		
		return id;
	}
	
	public static boolean isBlank(String str) {
		if (str == null || str.trim().length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the handler's items, or null after logging a parse or I/O error. The stream is
	 * closed in every case.
	 */
	public static ArrayList parseXmlFile(File f) {
		XmlItemListHandler handler = new XmlItemListHandler();
		FileInputStream in = null;
		
		try {
			in = new FileInputStream(f);
			Xml.parse(in, Xml.Encoding.UTF_8, handler);
			
			return handler.getItems();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		
		return null;
	}
	/**
	 * A SAXException is logged and null is returned.
	 */
	public static ArrayList parseXmlString(String xmlStr) {
		XmlItemListHandler handler = new XmlItemListHandler();
		
		if (xmlStr == null) {
			return null;
		}
		
		try {
			Xml.parse(xmlStr, handler);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}		
		
		return handler.getItems();	
	}

	/**
	 * Deletes children first because a directory must be empty to be removed. Failures are only
	 * logged, and the walk continues.
	 */
	public static void deleteRecursive(File file) {
		if (file == null) {
			return;
		}

		if (file.exists()) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					deleteRecursive(f);
					
				} else if (!(f.delete())) {
					Log.e("Mettan", "Erreur rmdir_r : Le recursif a erreur sur un file.delete == false");
				}
			}

			if (!(file.delete())) {
				Log.e("Mettan", "Erreur rmdir_r : Le recursif a erreur sur un file.delete == false");
				
			}
		}
	}
	
	/**
	 * Replaces the file's contents with the string encoded in the platform default charset. Errors
	 * are only logged.
	 */
	public static void writeText(File fil, String str) {
		if (fil != null && str != null) {
			FileOutputStream fo = null;
			try {
				fo = new FileOutputStream(fil);
				fo.write(str.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fo);
			}
		}
	}

	/**
	 * Closes the stream if there is one. A failed close is only logged.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
