package app.util.strings;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/** A few methods to support program simplification */
public class StringHelper {
	/** 
	 * Returns length of the string plus an offset. 
	 * 
	 * @param s a null string counts as "null"
	 * @param offset offset to add
	 * */
	public static int lengthWithOffset(String s, int offset) {
		return String.valueOf(s).length() + offset;
	}
	/** 
	 * Returns a bundle holding one string value under the given key.
	 */
	public static Bundle makeBundle(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}
	/**
	 *  Appends the position description of an XML parser and a string to the builder,
	 *  and returns the builder's content.
	 */
	public static String appendPosition(XmlPullParser parser,
			StringBuilder builder, String string) {
		builder.append(parser.getPositionDescription());
		builder.append(string);
		return builder.toString();
	}

	/**
	 *  Returns a new builder of the given capacity holding the four strings.
	 */
	public static StringBuilder newBuilderWith4(int initialSize, String string,
			String string2, String string3, String string4) {
		// The capacity is only a starting size; the builder grows past it if needed.
		return new StringBuilder(initialSize).append(string).append(string2).append(string3).append(string4);
	}
	public static StringBuilder newBuilder(String string) {
		return new StringBuilder().append(string);
	}
	public static StringBuilder newBuilderWith2(String string, String string2) {
		return new StringBuilder().append(string).append(string2);
	}
	public static void logWarning(int initialSize,
			String string, String string2, String string3, String tag) {
		// Joins the three parts and logs the result as a warning under the given tag.
		Log.w(tag, new StringBuilder(initialSize).append(string).append(string2).append(string3).toString());
	}
	/**
	 * j counts from the end, so j = 1 returns the last element. j = 0, or j greater than the size,
	 * throws IndexOutOfBoundsException.
	 */
	public static Object getFromEnd(ArrayList l, int j) {
		return l.get(l.size() - j);
	}
	public static String joinWithCapacity(int initialSize,
			String string, String string2, String string3) {
		return new StringBuilder(initialSize).append(string)
				.append(string2).append(string3).toString();
	}
    public static String concatInt(String string, int  i) {
        // The int is appended in decimal, e.g. ("page", 3) gives "page3".
        return string + i;
    }
    public static String concatFragment(String string, Fragment fragment, String string2) {
        // The fragment is appended through its toString(), and a null fragment becomes "null".
        return string + fragment + string2;
    }
	public static String concat2(String a, String b) {
		return a+b;
	}
    public static String join3(String string, String string2, String obj) {
        return string + string2 + obj;
    }
	/**
	 * This mutates the given builder, so the returned string also holds everything appended
	 * before.
	 */
	public static String appendTwo(StringBuilder appendable, String str, String str2) {
        appendable.append(str);
        appendable.append(str2);
        return appendable.toString();
	}
	/**
	 * Stores string2 under string in the first map, then reads string4 from the second map. A
	 * missing key there throws NullPointerException on toString().
	 */
	public static String putAndGet(HashMap map, String string, 
			String string2, HashMap hashmap2, String string4) {
		map.put(string, string2);
		return hashmap2.get(string4).toString();
	}
}
