/*
 * Stand-in for the platform (AWE): the codes of a code source, as [value0, label0, value1, ...].
 * Types: "Code", a catalogue of CODE_LIBRARY; "CodeTable", pairs written inline ("01,Yes,02,No");
 * "JBO" or "datasource", the rows of a class ("jbo.x.Y,VALUE,LABEL[,where clause]").
 */
package com.velvora.awe.ui.util;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.sql.tools.SqlUtil;
import com.velvora.awe.Configure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CodeSupport {

	public static String[] getCodes(String source, String type) {
		List<String> codes = new ArrayList<String>();
		if ("Code".equals(type)) {
			try (Connection conn = SqlUtil.getConnection(Configure.getDefaultDataSource());
					PreparedStatement ps = conn.prepareStatement("SELECT ITEMNO, ITEMNAME FROM CODE_LIBRARY WHERE CODENO=? ORDER BY SORTNO, ITEMNO")) {
				ps.setString(1, source);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						codes.add(rs.getString(1));
						codes.add(rs.getString(2));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException("codes of " + source + ": " + e.getMessage(), e);
			}
		} else if ("CodeTable".equals(type)) {
			for (String s : source.split(",")) {
				codes.add(s.trim());
			}
		} else if ("JBO".equals(type) || "datasource".equals(type)) {
			String[] parts = source.split(",", 4);
			try {
				String ql = "select " + parts[1].trim() + "," + parts[2].trim() + " from O" + (parts.length > 3 ? " where " + parts[3] : "");
				for (BizObject bo : JBOFactory.createBizObjectQuery(parts[0].trim(), ql).getResultList(false)) {
					codes.add(bo.getAttributes()[0].getString());
					codes.add(bo.getAttributes()[1].getString());
				}
			} catch (JBOException e) {
				throw new IllegalStateException("codes of " + source + ": " + e.getMessage(), e);
			}
		} else {
			throw new IllegalArgumentException("unknown code type: " + type);
		}
		return codes.toArray(new String[0]);
	}
}
