/*
 * Stand-in for the platform (ARE): the hints of one attribute of a class definition.
 */
package com.velvora.are.jbo;

import java.util.Map;
import java.util.TreeMap;

public class AttributeUIHints {
	private final boolean filterSuitable;
	private final boolean required;
	private final int valueCharacter;
	private final String codeTable;
	private final Map<String, String> customerHints = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public AttributeUIHints(boolean filterSuitable, boolean required, int valueCharacter, String codeTable, Map<String, String> customerHints) {
		this.filterSuitable = filterSuitable;
		this.required = required;
		this.valueCharacter = valueCharacter;
		this.codeTable = codeTable;
		this.customerHints.putAll(customerHints);
	}

	public boolean isFilterSuitable() {
		return filterSuitable;
	}

	public boolean isRequired() {
		return required;
	}

	/** 1: the value is an item of the code table. */
	public int getValueCharacter() {
		return valueCharacter;
	}

	public String getCodeTable() {
		return codeTable;
	}

	/** A free hint such as visible, colspan or ActualName, or null. */
	public String getCustomerHint(String name) {
		return customerHints.get(name);
	}
}
