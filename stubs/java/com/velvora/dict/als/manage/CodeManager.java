/*
 * Stand-in for the platform's code dictionary: names of the items of CODE_LIBRARY.
 */
package com.velvora.dict.als.manage;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.sql.tools.SqlUtil;
import com.velvora.awe.Configure;

import java.sql.SQLException;

public class CodeManager {

	/** The name of an item, or "" when the catalogue has no such item. */
	public static String getItemName(String codeNo, String itemNo) throws SQLException {
		DataElementSet row = SqlUtil.getResult(Configure.getDefaultDataSource(),
				"select ITEMNAME from CODE_LIBRARY where CODENO=:CodeNo and ITEMNO=:ItemNo",
				new DataElement[] { DataElement.valueOf("CodeNo", codeNo), DataElement.valueOf("ItemNo", itemNo) }).getResult();
		return row == null ? "" : row.getString("ITEMNAME");
	}

	/** The names of items written "01@02", joined by ",". */
	public static String getItemNames(String codeNo, String itemNos) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for (String itemNo : itemNos.split("@")) {
			if (itemNo.isEmpty()) continue;
			if (sb.length() > 0) sb.append(",");
			sb.append(getItemName(codeNo, itemNo));
		}
		return sb.toString();
	}
}
