/*
 * Stand-in for the platform (ARE): one JSON type for objects and arrays (JsonArray), keeping the
 * order of insertion. Jackson reads and writes it through toPlain and valueOf.
 */
package com.velvora.are.lang.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.DataElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {
	private final List<JsonElement> elements = new ArrayList<JsonElement>();

	public static Json createObject() {
		return new Json();
	}

	public static Json createArray() {
		return new JsonArray();
	}

	public List<JsonElement> elementList() {
		return elements;
	}

	public int size() {
		return elements.size();
	}

	public JsonElement getElement(int index) {
		return elements.get(index);
	}

	private JsonElement getElement(String label) {
		for (JsonElement e : elements) {
			if (label.equals(e.getLabel())) return e;
		}
		return null;
	}

	public Object getValue(String label) {
		JsonElement e = getElement(label);
		return e == null ? null : e.getValue();
	}

	public String getString(String label) {
		JsonElement e = getElement(label);
		return e == null ? null : e.getString();
	}

	public String getString(int index) {
		return elements.get(index).getString();
	}

	/** 0 when absent or empty. */
	public int getInt(String label) {
		Object value = getValue(label);
		if (value instanceof Number) return ((Number) value).intValue();
		return value == null || value.toString().trim().isEmpty() ? 0 : Integer.parseInt(value.toString().trim());
	}

	/** Puts an element; one of the same label in an object is replaced. */
	public Json putElement(JsonElement element) {
		JsonElement old = element.getLabel() == null ? null : getElement(element.getLabel());
		if (old != null) elements.set(elements.indexOf(old), element);
		else elements.add(element);
		return this;
	}

	/** Appends a Json to an array. */
	public Json putElement(Json value) {
		return putElement(JsonElement.valueOf(null, value));
	}

	/** Values: text, numbers, booleans, Json, or a List of BizObjects (objects of their attributes). */
	public Json putElement(String label, Object value) {
		if (value instanceof List) {
			Json array = createArray();
			for (Object item : (List<?>) value) {
				array.putElement(JsonElement.valueOf(null, item instanceof BizObject ? toJson((BizObject) item) : item));
			}
			value = array;
		}
		return putElement(JsonElement.valueOf(label, value));
	}

	private static Json toJson(BizObject bo) {
		Json json = createObject();
		for (DataElement de : bo.getAttributes()) {
			json.putElement(de.getName(), de.getValue());
		}
		return json;
	}

	/** Maps, lists and plain values, as Jackson writes them. */
	@JsonValue
	public Object toPlain() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : elements) {
			Object value = e.getValue() instanceof Json ? ((Json) e.getValue()).toPlain() : e.getValue();
			if (this instanceof JsonArray) list.add(value);
			else map.put(e.getLabel(), value);
		}
		return this instanceof JsonArray ? list : map;
	}

	/** From the maps, lists and plain values that Jackson reads. */
	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	public static Json valueOf(Object plain) {
		Json json;
		if (plain instanceof List) {
			json = createArray();
			for (Object item : (List<?>) plain) {
				json.putElement(JsonElement.valueOf(null, toValue(item)));
			}
		} else {
			json = createObject();
			if (plain instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
					json.putElement(JsonElement.valueOf(String.valueOf(entry.getKey()), toValue(entry.getValue())));
				}
			}
		}
		return json;
	}

	private static Object toValue(Object plain) {
		return plain instanceof Map || plain instanceof List ? valueOf(plain) : plain;
	}
}
