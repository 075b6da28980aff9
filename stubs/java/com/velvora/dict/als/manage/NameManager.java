/*
 * Stand-in for the platform's name dictionary: names of the items of CODE_LIBRARY.
 */
package com.velvora.dict.als.manage;

import java.sql.SQLException;

public class NameManager {

	public static String getItemName(String codeNo, String itemNo) throws SQLException {
		return CodeManager.getItemName(codeNo, itemNo);
	}
}
