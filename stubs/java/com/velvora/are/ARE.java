/*
 * Stand-in for the platform (ARE): logging and the expansion of {$ARE.NAME} tags from the
 * settings. Not the platform's code.
 */
package com.velvora.are;

import com.velvora.are.log.Log;
import com.velvora.awe.Configure;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ARE {
	private static final Pattern TAG = Pattern.compile("\\{\\$ARE\\.([\\w.]+)\\}");

	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getName());
	}

	public static Log getLog() {
		return new Log("ARE");
	}

	/**
	 * Replaces each {$ARE.NAME} with the setting NAME (or the system property NAME); an unknown
	 * name is left as it stands.
	 */
	public static String replaceARETags(String s) {
		if (s == null) return null;
		Matcher m = TAG.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = Configure.getInstance().getConfigure(m.group(1), m.group());
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
