/*
 * Tests that a filled-in query form becomes a where clause, a whole query and rows, and that
 * saving it stores a scheme row. The static helpers form and values are shared with the other test
 * classes: form gives the standard customer form, and values reads one attribute from each row.
 * Most form keys join name, type, usage and operator with ';', and a key ending in "_options"
 * picks how that field matches. In the save test, genQueryClause and genQuerySQL run before
 * saveScheme, and the stored query text is compared with getQuerySQL.
 */
package com.velvora.asquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.json.Json;
import com.velvora.asquery.comp.QuerySchemeComp;
import com.velvora.asquery.comp.QuerySchemeCompTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ASQuerySchemeTest {

	/** The form that the condition HTML of jbo.test.CUSTOMER names, filled in. */
	public static Json form(String userID) {
		// STATUS takes the two codes "01@03" joined by '@', which become an or-group. The expected
		// texts take that condition from O.STATUS, not from the NOTCONDITION_O_STATUS key.
		// CurOrgID "0101" comes back as the ORGID of a saved scheme.
		return Json.createObject().putElement("queryClass", "jbo.test.CUSTOMER")
				.putElement("RelatedClass", "[\"jbo.test.CITY\"]")
				.putElement("O.NAME_options", "BeginsWith").putElement("O.NAME;String;Where;like", "张")
				.putElement("C.CITYNAME_options", "EqualsString").putElement("C.CITYNAME;String;Where;like", "上海")
				.putElement("O.AMT;Number;Where;>=", "1000").putElement("O.AMT;Number;Where;<=", "5000")
				.putElement("O.OPENDATE;Date;Where;>=", "2024/01/01").putElement("O.OPENDATE;Date;Where;<=", "2024/12/31")
				.putElement("O.STATUS_options", "EqualsString").putElement("O.STATUS", "01@03")
				.putElement("NOTCONDITION_O_STATUS", "01")
				.putElement("DisplayNames", "名称*金额*城市")
				.putElement("DisplayList;;Other;", "O.NAME,O.AMT,C.CITYNAME").putElement("OrderList;;Other;", "O.AMT desc")
				.putElement("CurUserID", userID).putElement("CurOrgID", "0101");
	}

	/**
	 * Reads the attribute as a string from each row and keeps the order of the rows, so callers
	 * can compare the result with List.of.
	 */
	public static List<String> values(List<BizObject> rows, String attribute) throws Exception {
		List<String> values = new ArrayList<String>();
		for (BizObject bo : rows) {
			values.add(bo.getAttribute(attribute).getString());
		}
		return values;
	}

	@Test
	public void formGivesWhereClauseAndSqlThatFindsTheRows() throws Exception {
		ASQueryScheme scheme = new ASQueryScheme(form("u-form"));
		// Each condition starts with " and ". BeginsWith on "张" gives like '张%', and the two
		// status codes become an or-group of equals.
		assertEquals(" and O.NAME like '张%' and C.CITYNAME like '上海%' and O.AMT>=1000 and O.AMT<=5000"
				+ " and O.OPENDATE>='2024/01/01' and O.OPENDATE<='2024/12/31' and (O.STATUS ='01' or O.STATUS ='03' ) ",
				scheme.genQueryClause());
		String sql = scheme.genQuerySQL();
		// The query selects the DisplayList columns and left joins the related class under alias
		// C. It adds the conditions after "where 1=1" and ends with order by from OrderList. Here
		// the city condition is an equality, though the clause above used like. Every expected
		// query in these tests ends with " and O.AMT>=0", which the form does not name.
		assertEquals("select O.NAME,O.AMT,C.CITYNAME from O left join jbo.test.CITY C on C.CITYID=O.CITYID where 1=1   and O.NAME like '张%'"
				+ " and C.CITYNAME='上海' and O.AMT>=1000 and O.AMT<=5000 and O.OPENDATE>='2024/01/01' and O.OPENDATE<='2024/12/31'"
				+ " and (  O.STATUS ='01' or O.STATUS ='03' ) and O.AMT>=0  order by O.AMT desc", sql);
		// The JBO query is run as it stands. With amount descending, 张伟 (3,200.00) comes before 张三
		// (1,500.50).
		List<BizObject> rows = JBOFactory.createBizObjectQuery("jbo.test.CUSTOMER", sql).getResultList(false);
		assertEquals(List.of("张伟", "张三"), values(rows, "NAME"));
		assertEquals(List.of("上海", "上海"), values(rows, "CITYNAME"));
	}

	@Test
	public void containsNullAndSeveralOrganisationsTakeTheirOwnConditions() throws Exception {
		// No RelatedClass or DisplayList is given, so the expected query selects * with no join.
		Json form = Json.createObject().putElement("queryClass", "jbo.test.CUSTOMER")
				.putElement("O.NAME_options", "Contains").putElement("O.NAME;String;Where;like", "三")
				.putElement("O.GRADE", "Null")
				.putElement("M.ORGID_options", "BeginsWith").putElement("M.ORGID", "01@02")
				.putElement("O.AMT;Number;Where;>=", "1e3x");
		// Contains gives '%三%', and the value "Null" gives "is Null". Two org codes with
		// BeginsWith become an or-group of likes. The number value "1e3x" is not a number, so it
		// is quoted as text.
		assertEquals("select * from O where 1=1  and O.NAME like '%三%' and O.GRADE is Null"
				+ " and (  M.ORGID like '01%' or M.ORGID like '02%' ) and O.AMT>='1e3x' and O.AMT>=0  ", new ASQueryScheme(form).genQuerySQL());
	}

	@Test
	public void anAliasedNameAndAnItemWithoutOperatorStillFilterAndOtherTextIsRefused() throws Exception {
		Json form = Json.createObject().putElement("queryClass", "jbo.test.CUSTOMER")
				.putElement("O.NAME as N;String;Where;like", "张").putElement("C.CITYNAME;String;Where;like", "上海");
		// The alias "as N" in the key is dropped, and the condition uses O.NAME.
		assertEquals(" and O.NAME like '张%' and C.CITYNAME like '上海%'", new ASQueryScheme(form).genQueryClause());
		assertEquals("select * from O where 1=1  and O.NAME like '张%' and C.CITYNAME like '上海%' and O.AMT>=0  ", new ASQueryScheme(form).genQuerySQL());
		// The constructor refuses four forms with IllegalArgumentException: a "-Start" name in a
		// key, the operator "between", a display list split by a space, and an order list with
		// text after "desc".
		assertThrows(IllegalArgumentException.class, () -> new ASQueryScheme(Json.createObject().putElement("O.AMT-Start;Number;Where;>=", "1000")));
		assertThrows(IllegalArgumentException.class, () -> new ASQueryScheme(Json.createObject().putElement("O.AMT;Number;Where;between", "1000")));
		assertThrows(IllegalArgumentException.class, () -> new ASQueryScheme(Json.createObject().putElement("DisplayList;;Other;", "O.NAME O.AMT")));
		assertThrows(IllegalArgumentException.class, () -> new ASQueryScheme(Json.createObject().putElement("OrderList;;Other;", "O.AMT desc O.NAME")));
	}

	@Test
	public void saveSchemeStoresARowThatIsReadBackAndCountsItsUse() throws Exception {
		// IsPrivate "1" is stored with the scheme. FilterCols maps each class to the columns shown
		// as conditions when the scheme is opened again.
		Json form = form("u-save").putElement("QuerySchemeName", "上海张姓").putElement("IsPrivate", "1")
				.putElement("FilterCols", "{\"jbo.test.CUSTOMER\":\"NAME,AMT\",\"jbo.test.CITY\":\"CITYNAME\"}");
		ASQueryScheme scheme = new ASQueryScheme(form);
		scheme.genQueryClause();
		scheme.genQuerySQL();
		scheme.saveScheme();
		// The scheme is looked up by name among those its user sees, because saveScheme returns no
		// number.
		String no = QuerySchemeCompTest.numberOf("上海张姓", "u-save");
		BizObject bo = QuerySchemeComp.getQueryScheme(no);
		assertEquals("上海张姓", bo.getAttribute("QUERYSCHEMENAME").getString());
		assertEquals("jbo.test.CUSTOMER", bo.getAttribute("BIZOBJCLASS").getString());
		assertEquals("[\"jbo.test.CITY\"]", bo.getAttribute("RELATEDCLASS").getString());
		assertEquals("O.NAME,O.AMT,C.CITYNAME", bo.getAttribute("DISPLAYITEMS").getString());
		assertEquals(scheme.getQuerySQL(), bo.getAttribute("QUERYSQL").getString());
		// The stored parameters keep the lower amount under the name "O.AMT-Start", though the
		// constructor refuses that name as a key.
		assertTrue(bo.getAttribute("QUERYPARAMS").getString().contains("\"O.AMT-Start\":\"1000\""));
		assertEquals(1, bo.getAttribute("FREQUENCY").getInt());
		assertEquals("0101", bo.getAttribute("ORGID").getString());

		// Saving the same form again with QuerySchemeNo set raises FREQUENCY of that row from 1 to
		// 2.
		new ASQueryScheme(form.putElement("QuerySchemeNo", no)).saveScheme();
		assertEquals(2, QuerySchemeComp.getQueryScheme(no).getAttribute("FREQUENCY").getInt());
	}
}
