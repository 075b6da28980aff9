/*
 * Stand-in for the platform (ARE): one business object, its attributes read and set by name.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

public class BizObject {
	private final BizObjectClass bizObjectClass;
	private final DataElement[] attributes;
	private boolean stored;

	/** A new object of the class, or one read from the database when stored. */
	public BizObject(BizObjectClass bizObjectClass, boolean stored) {
		this.bizObjectClass = bizObjectClass;
		this.stored = stored;
		DataElement[] defined = bizObjectClass.getAttributes();
		attributes = new DataElement[defined.length];
		for (int i = 0; i < defined.length; i++) {
			attributes[i] = defined[i].copy();
		}
	}

	public BizObjectClass getBizObjectClass() {
		return bizObjectClass;
	}

	public DataElement[] getAttributes() {
		return attributes;
	}

	public DataElement getAttribute(String name) throws JBOException {
		for (DataElement de : attributes) {
			if (de.getName().equalsIgnoreCase(name)) return de;
		}
		throw new JBOException("no attribute " + name + " in " + bizObjectClass.getAbsoluteName());
	}

	public BizObject setAttributeValue(String name, Object value) throws JBOException {
		getAttribute(name).setValue(value);
		return this;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}
}
