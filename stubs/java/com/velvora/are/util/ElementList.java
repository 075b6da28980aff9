/*
 * Stand-in for the platform (ARE): a list of elements, read by name.
 */
package com.velvora.are.util;

import com.velvora.are.lang.Element;

import java.util.ArrayList;

public class ElementList<E extends Element> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	/** The element of that name, or null. */
	public E get(String name) {
		for (E e : this) {
			if (e.getName().equalsIgnoreCase(name)) return e;
		}
		return null;
	}
}
