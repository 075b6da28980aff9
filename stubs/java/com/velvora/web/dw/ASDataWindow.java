/*
 * Stand-in for the platform's data window, a renderer that is not rebuilt: it holds a query and
 * writes its rows as a plain HTML table.
 */
package com.velvora.web.dw;

import com.velvora.awe.Configure;
import com.velvora.awe.util.Transaction;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

public class ASDataWindow {
	private final String sql;

	public ASDataWindow(String sql) {
		this.sql = sql;
	}

	/**
	 * Writes up to maxRows rows to sFileName (null: a new name) in sDirectory (empty: the setting
	 * SynchQueryFilePath) and returns the file's path.
	 */
	public String genHTMLAllEx(Transaction sqlca, String sFileName, String sDirectory, int maxRows) throws Exception {
		String dir = sDirectory == null || sDirectory.isEmpty() ? Configure.getInstance().getConfigure("SynchQueryFilePath", "/tmp/DownLoad") : sDirectory;
		File file = new File(dir, sFileName == null ? UUID.randomUUID() + ".html" : sFileName);
		file.getParentFile().mkdirs();
		try (Connection conn = sqlca.getConnection(); Statement st = conn.createStatement();
				PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
			st.setMaxRows(maxRows);
			try (ResultSet rs = st.executeQuery(sql)) {
				int columns = rs.getMetaData().getColumnCount();
				out.print("<table>\n<tr>");
				for (int i = 1; i <= columns; i++) out.print("<th>" + rs.getMetaData().getColumnLabel(i) + "</th>");
				out.print("</tr>\n");
				while (rs.next()) {
					out.print("<tr>");
					for (int i = 1; i <= columns; i++) out.print("<td>" + (rs.getString(i) == null ? "" : rs.getString(i).replace("&", "&amp;").replace("<", "&lt;")) + "</td>");
					out.print("</tr>\n");
				}
				out.print("</table>\n");
			}
		}
		return file.getPath();
	}
}
