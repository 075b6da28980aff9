/*
 * Stand-in for the platform (ARE): a class of business objects, from its definition file.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.Element;
import com.velvora.are.util.ElementList;

import java.util.Map;
import java.util.TreeMap;

public class BizObjectClass {
	private final String absoluteName;
	private final String label;
	private final DataElement[] attributes;
	private final String[] briefAttributes;
	private final ElementList<Element> properties;
	private final Map<String, AttributeUIHints> hints = new TreeMap<String, AttributeUIHints>(String.CASE_INSENSITIVE_ORDER);

	public BizObjectClass(String absoluteName, String label, DataElement[] attributes, String[] briefAttributes,
			ElementList<Element> properties, Map<String, AttributeUIHints> hints) {
		this.absoluteName = absoluteName;
		this.label = label;
		this.attributes = attributes;
		this.briefAttributes = briefAttributes;
		this.properties = properties;
		this.hints.putAll(hints);
	}

	/** The same class with other attributes, as a query's select list gives them. */
	public BizObjectClass derive(DataElement[] attributes, Map<String, AttributeUIHints> hints) {
		return new BizObjectClass(absoluteName, label, attributes, briefAttributes, properties, hints);
	}

	/** The name without its package: "AWE_QUERY_INFO" of "jbo.awe.AWE_QUERY_INFO". */
	public String getName() {
		return absoluteName.substring(absoluteName.lastIndexOf('.') + 1);
	}

	public String getAbsoluteName() {
		return absoluteName;
	}

	public String getLabel() {
		return label;
	}

	public DataElement[] getAttributes() {
		return attributes;
	}

	/** The attribute of that name in any case, or null. */
	public DataElement getAttribute(String name) {
		for (DataElement de : attributes) {
			if (de.getName().equalsIgnoreCase(name)) return de;
		}
		return null;
	}

	public AttributeUIHints getAttributeUIHint(String name) {
		return hints.get(name);
	}

	public ElementList<Element> getProperties() {
		return properties;
	}

	public String[] getBriefAttributes() {
		return briefAttributes;
	}
}
