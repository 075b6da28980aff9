/*
 * Stand-in for the platform (AWE): number and date formats; a null pattern gives plain text.
 */
package com.velvora.awe.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatHelp {

	public static String formatDouble(String pattern, double value) {
		return pattern == null ? String.valueOf(value) : new DecimalFormat(pattern).format(value);
	}

	public static String formatLong(String pattern, long value) {
		return pattern == null ? String.valueOf(value) : new DecimalFormat(pattern).format(value);
	}

	public static String formatDate(String pattern, Date value) {
		if (value == null) return "";
		return new SimpleDateFormat(pattern == null ? "yyyy/MM/dd" : pattern).format(value);
	}
}
