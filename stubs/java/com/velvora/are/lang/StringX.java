/*
 * Stand-in for the platform (ARE): string helpers.
 */
package com.velvora.are.lang;

import java.util.ArrayList;
import java.util.List;

public class StringX {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isSpace(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String trimEnd(String s) {
		if (s == null) return null;
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
		return s.substring(0, end);
	}

	/**
	 * "{a,b}" gives [a,b]. Items are split at the top-level commas; an item may be quoted or
	 * braced, and its quotes or braces are stripped: {{ID,No},{NAME,Name}} gives ["ID,No","NAME,Name"].
	 */
	public static String[] parseArray(String s) {
		List<String> items = new ArrayList<String>();
		if (s == null) return new String[0];
		s = s.trim();
		if (s.startsWith("{") && s.endsWith("}")) s = s.substring(1, s.length() - 1);
		int depth = 0, start = 0;
		char quote = 0;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : ',';
			if (quote != 0) {
				if (c == quote) quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
			} else if (c == ',' && depth == 0) {
				items.add(unwrap(s.substring(start, i).trim()));
				start = i + 1;
			}
		}
		return items.toArray(new String[0]);
	}

	private static String unwrap(String item) {
		if (item.length() >= 2) {
			char first = item.charAt(0), last = item.charAt(item.length() - 1);
			if ((first == '"' || first == '\'') && last == first || first == '{' && last == '}') {
				return item.substring(1, item.length() - 1);
			}
		}
		return item;
	}
}
