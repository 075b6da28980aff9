/*
 * Stand-in for the platform (ARE): string helpers.
 */
package com.velvora.are.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFunction {

	/** The n-th piece (from 1) of s split at sep, empty pieces kept; "" when absent. */
	public static String getSeparate(String s, String sep, int n) {
		if (s == null || n < 1) return "";
		String[] pieces = s.split(Pattern.quote(sep), -1);
		return n <= pieces.length ? pieces[n - 1] : "";
	}

	/** Replaces every occurrence of from, literally. */
	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	public static String[] toStringArray(String s, String sep) {
		return s.split(Pattern.quote(sep));
	}

	public static int getOccurTimesIgnoreCase(String s, String sub) {
		if (s == null || sub == null || sub.isEmpty()) return 0;
		Matcher m = Pattern.compile(Pattern.quote(sub), Pattern.CASE_INSENSITIVE).matcher(s);
		int count = 0;
		while (m.find()) count++;
		return count;
	}
}
