/*
 * Tests that JBOSqlParser turns a JBO query on class aliases into SQL on tables and columns, and
 * that JBOQLUtil lists a query's parameters and gives class labels.
 */
package com.velvora.asquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velvora.are.jbo.JBOException;
import com.velvora.asquery.util.JBOQLUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

public class JBOSqlParserTest {
	/**
	 * The query has two named parameters, MinAmt and Name, and a join to the manager class.
	 */
	static final String QL = "select O.NAME,O.AMT,M.MANAGERNAME from O left join jbo.test.MANAGER M on M.MANAGERID=O.MANAGERID"
			+ " where O.AMT>=:MinAmt and M.MANAGERNAME like :Name order by O.NAME";

	@Test
	public void queryWithAJoinAndParametersBecomesSqlOnTablesAndColumns() throws Exception {
		// The NAME attribute maps to the column CUSTOMERNAME, kept as NAME in the select list.
		// Classes become tables, keywords become upper case and parameters stay as they are.
		assertEquals("SELECT O.CUSTOMERNAME AS NAME,O.AMT,M.MANAGERNAME FROM T_CUSTOMER O LEFT JOIN T_MANAGER M ON M.MANAGERID=O.MANAGERID"
				+ " WHERE O.AMT>=:MinAmt AND M.MANAGERNAME LIKE :Name ORDER BY O.CUSTOMERNAME", new JBOSqlParser("jbo.test.CUSTOMER", QL).getSql());
		// select * expands to every column of the class.
		assertEquals("SELECT O.CITYID,O.CITYNAME FROM T_CITY O WHERE O.CITYNAME='上海'", new JBOSqlParser("jbo.test.CITY", "select * from O where CITYNAME='上海'").getSql());
		assertEquals("SELECT O.CUSTOMERNAME AS NAME,C.CITYID,C.CITYNAME FROM T_CUSTOMER O LEFT JOIN T_CITY C ON C.CITYID=O.CITYID",
				new JBOSqlParser("jbo.test.CUSTOMER", "select O.NAME,C.* from O left join jbo.test.CITY C on C.CITYID=O.CITYID").getSql());
	}

	@Test
	public void parametersAndLabelsOfAQuery() throws Exception {
		// Parameters come back in the order they appear. An update statement is refused with
		// JBOException.
		assertEquals(List.of("MinAmt", "Name"), JBOQLUtil.getParameters("jbo.test.CUSTOMER", QL));
		assertThrows(JBOException.class, () -> JBOQLUtil.getParameters("jbo.test.CUSTOMER", "update O set STATUS=:Status"));
		assertEquals("客户经理", JBOQLUtil.getJBOClassLabel("jbo.test.MANAGER"));
		assertEquals("", JBOQLUtil.getJBOClassLabel(""));
	}
}
