/*
 * Stand-in for the platform (AWE): sends the file whose number is the request parameter "fileno",
 * or 404 when there is none.
 */
package com.velvora.awe.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FileViewServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected abstract String getFileName(String fileno);

	protected String getFileContentType(String fileno, String defaultContentType) {
		return defaultContentType;
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String fileno = req.getParameter("fileno");
		String fileName = fileno == null ? "" : getFileName(fileno);
		File file = new File(fileName);
		if (fileName.isEmpty() || !file.isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		resp.setContentType(getFileContentType(fileno, "application/octet-stream"));
		resp.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		resp.setContentLengthLong(file.length());
		Files.copy(file.toPath(), resp.getOutputStream());
	}
}
