/*
 * Static argument, state and thread checks that throw standard exceptions, plus small stand-alone
 * helpers. These cover resource and bundle access, Base64 encoding, API-level tests, file listing,
 * string and JSON building, and HTTP status grouping. The methods share no state. The only call
 * between them is lookupValue, which uses checkNotNull on both of its arrays.
 */
package app.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.internal.StringResourceValueReader;
import com.google.android.gms.common.util.UidVerifier;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;

import app.common.util.filter.FileNameFilter;
import app.common.util.model.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import kotlin.KotlinVersion;

/** Static helpers: argument and state checks, and assorted utilities. */
public final class Preconditions {
	/** Calls the action; on a SecurityException, retries it with the calling identity cleared. */
	public static  Object callWithIdentityCleared(Supplier action) {
		try {
			return  action.get();
		} catch (SecurityException e) {
			// The identity is restored in the finally block, so the caller's identity comes back
			// even if the retried action throws again.
			long clearCallingIdentity = Binder.clearCallingIdentity();
			try {
				Object a = action.get();
				return a;
			} finally {
				Binder.restoreCallingIdentity(clearCallingIdentity);
			}
		}
	}

	public static String getAppString(Context context, String str) {
		try {
			// A missing resource gives null instead of an exception.
			return new StringResourceValueReader(context).getString(str);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public static String lookupValue(String str, String[] keys, String[] values) {
		checkNotNull(keys);
		checkNotNull(values);
		// Only indexes present in both arrays are searched. With keys {"a","b"} and values {"1"},
		// looking up "b" returns null because min is 1.
		int min = Math.min(keys.length, values.length);
		for (int i = 0; i < min; i++) {
			// A null str matches the first null key. Otherwise the first key equal to str wins, so
			// later duplicates are never reached.
			if (str == null && null == keys[i]) {
				return values[i];
			} else if (str == null ? false : str.equals(keys[i])) {
				return values[i];
			}
		}
		return null;
	}

	public static void putValue(Bundle bundle, Object obj) {
		if (obj instanceof Double) {
			bundle.putDouble("value", ((Double) obj).doubleValue());
		} else if (obj instanceof Long) {
			bundle.putLong("value", ((Long) obj).longValue());
		} else {
			// Any other type, such as an Integer 5, is stored as the string "5". A null obj throws
			// NullPointerException here.
			bundle.putString("value", obj.toString());
		}
	}

	public static boolean equal(Object obj, Object other) {
		// Two nulls count as equal. A null obj against a non-null other gives false.
		return obj == other || (obj != null && obj.equals(other));
	}

	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}
	public static void checkArgumentWithMessage(boolean expression, Object errorMessage) {
		if (!expression) {
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
	}
	public static void checkHandlerThread(Handler handler) {
		// The check compares loopers by identity, so it fails on any thread other than the one the
		// handler's looper runs on.
		if (Looper.myLooper() != handler.getLooper()) {
			throw new IllegalStateException("Must be called on the handler thread");
		}
	}


	public static void checkMainThread(String str) {
		// A thread without a looper has a null myLooper, so this throws there, and
		// checkNotMainThread passes there.
		if ((Looper.getMainLooper() != Looper.myLooper())) {
			throw new IllegalStateException(str);
		}
	}

	public static String checkNotEmpty(String string) {
		// TextUtils.isEmpty treats both null and "" as empty.
		if (!TextUtils.isEmpty(string)) {
			return string;
		}
		throw new IllegalArgumentException("Given String is empty or null");
	}

	public static String checkNotEmptyWithMessage(String string, Object errorMessage) {
		if (!TextUtils.isEmpty(string)) {
			return string;
		}
		throw new IllegalArgumentException(String.valueOf(errorMessage));
	}
	public static void checkNotMainThread(String str) {
		if ((Looper.getMainLooper() == Looper.myLooper())) {
			throw new IllegalStateException(str);
		}
	}
	public static Object checkNotNull(Object reference) {
		if (reference == null) {
			throw new NullPointerException("null reference");
		}
		return reference;
	}
	public static Object checkNotNullWithObject(Object reference, Object errorMessage) {
		if (reference == null) {
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}
	public static Object checkNotNullWithMessage(Object reference, String s) {
		if (reference == null) {
			throw new NullPointerException(s);
		}
		return reference;
	}
	public static void checkState(boolean expression) {
		if (!expression) {
			throw new IllegalStateException();
		}
	}
	public static void checkStateWithMessage(boolean expression, Object errorMessage) {
		if (!expression) {
			throw new IllegalStateException(String.valueOf(errorMessage));
		}
	}
	public static boolean hasStoragePermission(Context context) {
		// Below API 23 the method returns true without asking for the permission.
		return Build.VERSION.SDK_INT < 23 || context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0;
	}




	/**
	 * @return null si kotlin est manquant ou la version si Kotlin a été chargé 
	 */
	public static String getKotlinVersion() {
		try {
			return KotlinVersion.CURRENT.toString();
		} catch(NoClassDefFoundError ncdfe) {
			return null;
		}
	}

	public static String encodeBase64(byte[] input) {
		if (input == null) {
			return null;
		}
		return Base64.encodeToString(input, 0);
	}

	/** Encodes with the URL_SAFE and NO_WRAP flags. */
	public static String encodeBase64Wrapped(byte[] input) {
		if (input == null) {
			return null;
		}
		return Base64.encodeToString(input, 10);
	}

	/**
	 * Returns true if the device is running on API 20 and up.
	 */
	public static boolean isAtLeastApi20() {
		return Build.VERSION.SDK_INT >= 20;
	}

	/**
	 * Returns true if the device is running on API 21 and up.
	 */
	public static boolean isAtLeastApi21() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * Returns true if the device is running on API 26 and up.
	 */
	public static boolean isAtLeastApi26() {
		return Build.VERSION.SDK_INT >= 26;
	}


	public static ArrayList listFilesInto(ArrayList arrayList, File currentFile, FileNameFilter filter) {
		FileEntry fileEntryTemp;

		try {
			// listFiles returns null when currentFile is not a readable directory. The loop then
			// throws NullPointerException, which is caught below.
			File [] files = currentFile.listFiles(filter);
			for (File file: files) {
				// Unreadable entries are skipped silently.
				if (file.canRead()) {
					fileEntryTemp = new FileEntry();
					fileEntryTemp.setName(file.getName());
					fileEntryTemp.setDirectory(file.isDirectory());
					fileEntryTemp.setPath(file.getAbsolutePath());
					fileEntryTemp.setLastModified(file.lastModified());
					arrayList.add(fileEntryTemp);
				}
			}
            // The sort uses natural ordering, so FileEntry must be Comparable, or a
            // ClassCastException escapes because only NullPointerException is caught.
            Collections.sort(arrayList);
		} catch(NullPointerException npe) {
			npe.printStackTrace();
			// On failure a new empty list is returned instead of the list passed in.
			arrayList = new ArrayList<FileEntry>();
		}
		return arrayList;
	}
	@TargetApi(19)
	public static boolean verifyPackageAccess(Context ctx, int callingUid, String callingPkg) {
		return UidVerifier.uidHasPackageName(ctx, callingUid, callingPkg);
	}

	/**
	 * Appends the string form of each object, separated by commas.
	 * 
	 * @param stringBuilder 
	 *            must be initialized before to be used
	 */
	public static void appendArray(StringBuilder stringBuilder,
			Object[] objects) {
		for (int i = 0, ii = objects.length; i < ii; i++) {
			if (i != 0)
				stringBuilder.append(",");
			// A null element throws NullPointerException. For {"a","b"} this appends "a,b", and
			// for an empty array it appends nothing.
			stringBuilder.append(objects[i].toString());
		}
	}

	/**
	 * Appends the map as a JSON object with quoted keys and string values;
	 * a null value is written as a bare null. Keys and values are not escaped.
	 * 
	 * @param str
	 *            will contain the json
	 * @param pairs
	 *            map of String keys to String values
	 */
	public static void appendJsonMap(StringBuilder str,
			HashMap pairs) {
		str.append("{");
		// The flag puts a comma before every entry except the first, so an empty map gives "{}".
		// Entry order follows HashMap iteration.
		boolean started = true;
		for (String current : (Set<String>) pairs.keySet()) {
			if (!started)
				str.append(",");
			else {
				started = false;
			}
			String value = (String) pairs.get(current);
			str.append("\"").append(current).append("\":");
			if (value == null)
				str.append("null");
			else
				str.append("\"").append(value).append("\"");
		}
		str.append("}");

	}
	public static int clampMax(int min, int max) {
		if (!(max <= 1073741823)) {
			throw new IllegalArgumentException(Strings.lenientFormat("min (%s) must be less than or equal to max (%s)", Integer.valueOf(max), Integer.valueOf(1073741823)));
		}
		// The result is the larger argument, capped at 1073741823. For example, (5, 10) gives 10
		// and (20, 10) gives 20. A max above the cap throws before this line.
		return Math.min(Math.max(min, max), 1073741823);
	}
	public static Object getTypedValue(Bundle bundle, String str, Class cls, Object obj) {
		Object value = bundle.get(str);
		// An absent key or a stored null both return the default obj.
		if (value == null) {
			return obj;
		}
		// Subclasses are accepted. A stored Long passes for cls Number but throws for cls String.
		if (cls.isAssignableFrom(value.getClass())) {
			return value;
		}
		throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", new Object[]{str, cls.getCanonicalName(), value.getClass().getCanonicalName()}));
	}
	public static int classifyHttpStatus(int code) {
		if (code >= 200 && code <= 299) {
			return 0;
		}
		if (code >= 300 && code <= 399) {
			return 1;
		}
		// Codes 2xx and 4xx give 0. Codes 3xx and everything else, such as 100 or 500, give 1. For
		// example, 404 gives 0 and 503 gives 1.
		return (code < 400 || code > 499) ? 1 : 0;
	}
}
