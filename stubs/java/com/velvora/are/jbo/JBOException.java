/*
 * Stand-in for the platform (ARE): the exception of the object/query layer.
 */
package com.velvora.are.jbo;

import com.velvora.are.AREException;

import java.util.Arrays;

public class JBOException extends AREException {
	private static final long serialVersionUID = 1L;

	public JBOException(String message) {
		super(message);
	}

	public JBOException(String message, Throwable cause) {
		super(message, cause);
	}

	public JBOException(int code, Object[] args) {
		super("JBO-" + code + " " + Arrays.toString(args));
	}
}
