/*
 * Stand-in for the platform (ARE): JSON text to Json, parsed by Jackson.
 */
package com.velvora.are.lang.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonDecoder {
	static final ObjectMapper MAPPER = new ObjectMapper();

	/** null or "" gives an empty Json. */
	public static Json decode(String text) {
		if (text == null || text.trim().isEmpty()) return Json.createObject();
		try {
			return Json.valueOf(MAPPER.readValue(text, Object.class));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("not JSON: " + text, e);
		}
	}
}
