/*
 * Stand-in for the platform (ARE): who is working, for the current thread. Sign-in is not
 * rebuilt; the stand-in filter com.velvora.awe.web.SignInFilter sets it for each request.
 */
package com.velvora.are.lang;

import com.velvora.are.AREException;

public class OperationContext {
	private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<OperationContext>();

	private final String userId;
	private final String orgId;

	public OperationContext(String userId, String orgId) {
		this.userId = userId;
		this.orgId = orgId;
	}

	public static OperationContext currentContext() throws AREException {
		OperationContext context = CURRENT.get();
		if (context == null) throw new AREException("no OperationContext is set for this thread");
		return context;
	}

	/** Sets the context of this thread; null clears it. */
	public static void setCurrentContext(OperationContext context) {
		if (context == null) CURRENT.remove();
		else CURRENT.set(context);
	}

	public String getUserId() {
		return userId;
	}

	public String getOrgId() {
		return orgId;
	}
}
