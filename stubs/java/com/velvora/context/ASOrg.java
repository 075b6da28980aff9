/*
 * Stand-in for the platform (context): an organisation of ORG_INFO.
 */
package com.velvora.context;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.sql.tools.SqlUtil;
import com.velvora.awe.Configure;

import java.sql.SQLException;

public class ASOrg {
	private final String orgId;

	public ASOrg(String orgId) {
		this.orgId = orgId;
	}

	/** The sort number of the organisation, or "" when there is no such organisation. */
	public String getSortNo() {
		try {
			DataElementSet row = SqlUtil.getResult(Configure.getDefaultDataSource(), "select SORTNO from ORG_INFO where ORGID=:OrgID",
					new DataElement[] { DataElement.valueOf("OrgID", orgId) }).getResult();
			return row == null || row.getString("SORTNO") == null ? "" : row.getString("SORTNO");
		} catch (SQLException e) {
			throw new IllegalStateException("sort number of " + orgId + ": " + e.getMessage(), e);
		}
	}
}
