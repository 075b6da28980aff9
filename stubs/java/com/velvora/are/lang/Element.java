/*
 * Stand-in for the platform (ARE): a named value.
 */
package com.velvora.are.lang;

import java.io.Serializable;

public class Element implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String name;
	protected Object value;

	public Element(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
