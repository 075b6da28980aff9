/*
 * Stand-in for the platform (ARE): a typed value with a label. Types: 0 text, 1 int, 2 long,
 * 4 double, 8 boolean, 16 date (kept as 'yyyy/MM/dd' text).
 */
package com.velvora.are.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataElement extends Element {
	private static final long serialVersionUID = 1L;
	public static final byte STRING = 0, INT = 1, LONG = 2, DOUBLE = 4, BOOLEAN = 8, DATE = 16;

	private String label;
	private byte type;
	private int scale;

	public DataElement(String name, String label, byte type, int scale) {
		super(name, null);
		this.label = label;
		this.type = type;
		this.scale = scale;
	}

	public static DataElement valueOf(String name, Object value) {
		byte type = value instanceof Integer ? INT : value instanceof Long ? LONG
				: value instanceof Number ? DOUBLE : value instanceof Boolean ? BOOLEAN : STRING;
		DataElement de = new DataElement(name, name, type, 0);
		de.setValue(value);
		return de;
	}

	/** A copy without the value. */
	public DataElement copy() {
		return new DataElement(name, label, type, scale);
	}

	public String getLabel() {
		return label;
	}

	public byte getType() {
		return type;
	}

	public int getScale() {
		return scale;
	}

	public boolean isNull() {
		return value == null;
	}

	public String getString() {
		return value == null ? null : value.toString();
	}

	public int getInt() {
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getString().trim());
	}

	public long getLong() {
		return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(getString().trim());
	}

	public double getDouble() {
		return value == null ? 0 : value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(getString().trim());
	}

	/** Dates are kept as 'yyyy/MM/dd' text; null when empty or not a date. */
	public Date getDate() {
		if (value == null || getString().trim().isEmpty()) return null;
		try {
			return new SimpleDateFormat("yyyy/MM/dd").parse(getString().trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
