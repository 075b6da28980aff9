/*
 * Stand-in for the platform (AWE): the base of the service controllers.
 */
package com.velvora.awe.web.controller;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.json.Json;

public class ControllerBase {

	/** The body of a request, empty when there is none. */
	protected Json messageBody(ServiceMessage<?> sm) {
		return sm == null ? Json.createObject() : sm.getBody();
	}
}
