/*
 * Stand-in for the platform (ARE): plain SQL on a data source. A data source is named by its JDBC
 * URL; the first connection to it runs the SQL scripts of the setting InitScripts.
 */
package com.velvora.are.sql.tools;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.awe.Configure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SqlUtil {
	private static final Set<String> initialized = new HashSet<String>();

	private DataElementSet result;

	public static synchronized Connection getConnection(String dataSource) throws SQLException {
		Connection conn = DriverManager.getConnection(dataSource);
		if (initialized.add(dataSource)) {
			try {
				for (String script : Configure.getInstance().getConfigure("InitScripts", "").split(",")) {
					// A statement each: H2 runs a prepared RUNSCRIPT once.
					if (!script.trim().isEmpty()) try (PreparedStatement ps = conn.prepareStatement("RUNSCRIPT FROM ?")) {
						ps.setString(1, script.trim());
						ps.execute();
					}
				}
			} catch (SQLException e) {
				initialized.remove(dataSource);
				conn.close();
				throw e;
			}
		}
		return conn;
	}

	/** Runs sql with its :Name parameters bound from params by name; keeps the first row. */
	public static SqlUtil getResult(String dataSource, String sql, DataElement[] params) throws SQLException {
		List<String> names = new ArrayList<String>();
		StringBuilder jdbcSql = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') quoted = !quoted;
			if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) end++;
				names.add(sql.substring(i + 1, end));
				jdbcSql.append('?');
				i = end - 1;
			} else {
				jdbcSql.append(c);
			}
		}
		SqlUtil util = new SqlUtil();
		try (Connection conn = getConnection(dataSource); PreparedStatement ps = conn.prepareStatement(jdbcSql.toString())) {
			for (int i = 0; i < names.size(); i++) {
				ps.setObject(i + 1, find(params, names.get(i)).getValue());
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					ResultSetMetaData md = rs.getMetaData();
					util.result = new DataElementSet();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						util.result.put(md.getColumnLabel(i), rs.getObject(i));
					}
				}
			}
		}
		return util;
	}

	private static DataElement find(DataElement[] params, String name) throws SQLException {
		for (DataElement de : params) {
			if (de.getName().equalsIgnoreCase(name)) return de;
		}
		throw new SQLException("parameter :" + name + " is not given");
	}

	/** The first row, or null when there is none. */
	public DataElementSet getResult() {
		return result;
	}
}
