/*
 * Stand-in for the platform (AWE): a connection to a data source, as the data window uses it.
 */
package com.velvora.awe.util;

import com.velvora.are.sql.tools.SqlUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class Transaction {
	private final String dataSource;

	public Transaction(String dataSource) {
		this.dataSource = dataSource;
	}

	public Connection getConnection() throws SQLException {
		return SqlUtil.getConnection(dataSource);
	}
}
