/*
 * HTTP entry point for asynchronous queries that dispatches on the "action" parameter; GET is
 * handled the same as POST. "get" writes the UTF-8 bytes of AsyncQueryEngine.getQueryResult for
 * the current user. "asyncquery" builds an engine from the queryClass parameter and the SQL and
 * model name stored in the session, then submits it. "change", "invasession" and "stopQuery"
 * update the user's query statuses, invalidate the session, or stop the export engine. Every path
 * except "get" answers "OK".
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.asquery.engine.ExportEngine;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AsyncQueryServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 5 and is replaced in init by the threadCount init parameter when one is given. A
	 * non-numeric value makes Integer.valueOf throw NumberFormatException, so init fails.
	 */
	private int threadCount = 5; // 默认同步查询线程数

	public void init() throws ServletException {
		super.init();
		String sThreadCount = getInitParameter("threadCount");
		if (!StringX.isEmpty(sThreadCount)) {
			threadCount = Integer.valueOf(sThreadCount);
		}
		ARE.getLog(this.getClass()).info("[RED] AsyncQueryServlet InitParameter : threadCount["+threadCount+"]");
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// If the context lookup fails, the action runs with this empty user ID.
		String userID = "";
		try {
			userID = OperationContext.currentContext().getUserId(); // 当前登录用户
		} catch (AREException e) {
			ARE.getLog(this.getClass()).warn("get current OperationContext error!");
		}
		String action = req.getParameter("action");

		if ("get".equals(action)) {

			String res = AsyncQueryEngine.getQueryResult(userID);

			byte[] resByte = null;
			try {
				// The JVM always supports UTF-8, so the platform-charset fallback is not reached
				// in practice.
				resByte = res.getBytes("utf-8");//转码
			} catch (UnsupportedEncodingException e) {
				resByte = res.getBytes();
			}
			resp.getOutputStream().write(resByte);// 向客户端写结果
		} else {
			if ("change".equals(action)) {
				// 修改没有使用总结的异步查询
				AsyncQueryEngine.changeStatus(userID);
			} else if ("asyncquery".equals(action)) {
				String queryClass = req.getParameter("queryClass");
				HttpSession session = req.getSession();
				
				// The SQL and model name come from the session, not the request, so an earlier
				// request must have stored them there. A missing attribute arrives as null.
				String querySQL = (String) session.getAttribute("querySQL");
				String queryModelName = (String) session.getAttribute("queryModelName");
				
				ARE.getLog(this.getClass()).debug("queryModelName="+queryModelName+", querySql ="+querySQL);
				AsyncQueryEngine query = new AsyncQueryEngine(queryClass, querySQL,
						userID);
				query.setThreadCount(threadCount);
				query.setQueryName(queryModelName);
				// The returned export ID is dropped. The client learns that the export is done by
				// polling with action=get.
				query.synchQueryToFile();
			} else if ("invasession".equals(action)){
				//清空Session
				HttpSession session = req.getSession();
				session.invalidate();
			} else if ("stopQuery".equals(action)) {
				ExportEngine engine = ExportEngine.getInstance();
				engine.forceStop(); //停止查询
			}

			// Missing or unknown actions also reach this line and get "OK".
			resp.getWriter().write("OK");
		}
	}

}
