/*
 * Stand-in for the platform (AWE): regular expression helpers.
 */
package com.velvora.awe.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringMatch {

	/** The first match of regex in s, or "". */
	public static String getContent(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group() : "";
	}
}
