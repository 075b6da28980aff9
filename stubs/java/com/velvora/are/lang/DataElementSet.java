/*
 * Stand-in for the platform (ARE): a row of named values, read by name in any case.
 */
package com.velvora.are.lang;

import java.util.Map;
import java.util.TreeMap;

public class DataElementSet {
	private final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}
}
