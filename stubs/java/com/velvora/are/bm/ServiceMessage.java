/*
 * Stand-in for the platform (ARE): the message of a service call. On the wire a request is
 * {"body":{...}}; a reply is {"status":"OK"|"FAILED","message":"...","body":{...}}.
 */
package com.velvora.are.bm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvora.are.lang.json.Json;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceMessage<T> {
	public static final String OK = "OK", FAILED = "FAILED";

	private String status = OK;
	private String message = "";
	private Json body = Json.createObject();

	public static <T> ServiceMessage<T> getOKMessage() {
		return new ServiceMessage<T>();
	}

	public static <T> ServiceMessage<T> getFailedMessage() {
		return getFailedMessage("");
	}

	public static <T> ServiceMessage<T> getFailedMessage(String message) {
		ServiceMessage<T> sm = new ServiceMessage<T>();
		sm.status = FAILED;
		sm.message = message;
		return sm;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Json getBody() {
		return body;
	}

	public void setBody(Json body) {
		this.body = body == null ? Json.createObject() : body;
	}
}
