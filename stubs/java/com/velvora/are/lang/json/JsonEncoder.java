/*
 * Stand-in for the platform (ARE): Json to JSON text, written by Jackson.
 */
package com.velvora.are.lang.json;

import com.fasterxml.jackson.core.JsonProcessingException;

public class JsonEncoder {

	public static String encode(Json json) {
		try {
			return JsonDecoder.MAPPER.writeValueAsString(json);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
