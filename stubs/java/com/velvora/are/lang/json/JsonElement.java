/*
 * Stand-in for the platform (ARE): one labelled value of a Json; elements of an array have no label.
 */
package com.velvora.are.lang.json;

import com.velvora.are.lang.Element;

public class JsonElement extends Element {
	private static final long serialVersionUID = 1L;

	private JsonElement(String label, Object value) {
		super(label, value);
	}

	public static JsonElement valueOf(String label, Object value) {
		return new JsonElement(label, value);
	}

	public String getLabel() {
		return name;
	}

	public String getString() {
		return value == null ? null : value instanceof Json ? JsonEncoder.encode((Json) value) : value.toString();
	}

	public Json getJson() {
		return (Json) value;
	}
}
