/*
 * Stand-in for the platform's sign-in (AWE), which is not rebuilt: sets the OperationContext of
 * each request from its parameters userID and orgID, and clears it after. No userID, no context.
 */
package com.velvora.awe.web;

import com.velvora.are.lang.OperationContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SignInFilter implements Filter {

	public void init(FilterConfig config) {
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		String userID = req.getParameter("userID");
		if (userID != null) OperationContext.setCurrentContext(new OperationContext(userID, req.getParameter("orgID")));
		try {
			chain.doFilter(req, resp);
		} finally {
			OperationContext.setCurrentContext(null);
		}
	}
}
