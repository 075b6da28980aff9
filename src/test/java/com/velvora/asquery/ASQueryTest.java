/*
 * Tests how ASQuery lists the columns of jbo.test.CUSTOMER and its related classes, and how it
 * builds condition HTML and display labels. QueryHelper builds its defaults, select lists and
 * scheme HTML on top of those lists. Columns appear under the aliases O (customer), C (city) and M
 * (manager). A column definition is a String array. From the STATUS example, its slots are: 0
 * alias, 1 class label, 2 short name, 3 column, 5 label, 6 type, 8 qualified name, 9 code
 * attribute, 10 virtual field, 11 class.
 */
package com.velvora.asquery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.asquery.comp.QuerySchemeComp;
import com.velvora.asquery.comp.QuerySchemeCompTest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** ASQuery and QueryHelper on the test class jbo.test.CUSTOMER, its city (default) and manager. */
public class ASQueryTest {
	static final String CUSTOMER = "jbo.test.CUSTOMER";

	/**
	 * Takes slot 8 of each column definition, the alias-qualified name such as "O.STATUS".
	 */
	static List<String> fullNames(List<String[]> columns) {
		List<String> names = new ArrayList<String>();
		for (String[] as : columns) {
			names.add(as[8]);
		}
		return names;
	}

	@Test
	public void columnListsHoldTheClassAndItsRelatedClasses() {
		ASQuery query = new ASQuery(CUSTOMER);
		// The full list holds the customer's eight columns, then the city's two, then the
		// manager's three. The filter list leaves out O.CUSTOMERID, C.CITYID and M.MANAGERID.
		assertEquals(List.of("O.CUSTOMERID", "O.NAME", "O.AMT", "O.OPENDATE", "O.STATUS", "O.GRADE", "O.CITYID", "O.MANAGERID",
				"C.CITYID", "C.CITYNAME", "M.MANAGERID", "M.MANAGERNAME", "M.ORGSORTNO"), fullNames(query.getAllColumnsList()));
		assertEquals(List.of("O.NAME", "O.AMT", "O.OPENDATE", "O.STATUS", "O.GRADE", "O.CITYID", "O.MANAGERID", "C.CITYNAME",
				"M.MANAGERNAME", "M.ORGSORTNO"), fullNames(query.getFilterColumnsList()));
		assertFalse(fullNames(query.getVisibleColumnsList()).contains("O.CUSTOMERID"));
		// A bare column name such as "STATUS" finds the same definition as its qualified form.
		assertArrayEquals(new String[] { "O", "客户", "CUSTOMER", "STATUS", "", "状态", "String", "O.STATUS", "O.STATUS",
				"{\"Code\",\"CustStatus\"}", "CodeManager.getItemName(\"CustStatus\",STATUS)", CUSTOMER }, query.getColumnDefinition("STATUS"));
		assertEquals("Number", query.getColumnDefinition("O.AMT")[6]);
		assertEquals("Date", query.getColumnDefinition("O.OPENDATE")[6]);
		assertEquals("城市名称", query.getColDisplayLabel("C.CITYNAME"));
		// Labels are numbered by position in the given list. The unknown X.NONE gives no span but
		// still takes number 2, so the city label is numbered 3.
		assertEquals("<span>1、客户- 客户名称</span><span>3、城市- 城市名称</span>", query.getFieldNames("O.NAME,X.NONE,C.CITYNAME"));

		// Removing the city class takes its columns out of the full list only. The filter list
		// still holds C.CITYNAME.
		query.removeColumnList("jbo.test.CITY");
		assertFalse(fullNames(query.getAllColumnsList()).contains("C.CITYNAME"));
		assertTrue(fullNames(query.getFilterColumnsList()).contains("C.CITYNAME"));
	}

	@Test
	public void conditionHtmlHoldsTheFilterColumnsOfOneClass() {
		ASQuery query = new ASQuery(CUSTOMER);
		// Only the listed columns get inputs. AMT and OPENDATE each get a ">=" and a "<=" box,
		// whose names carry the types Number and Date.
		String main = query.getConditionHtml(CUSTOMER, "AMT,OPENDATE");
		assertTrue(main.contains("onclick=\"addRelatedClass('jbo.test.CUSTOMER');"));
		assertTrue(main.contains("name='O.AMT;Number;Where;>='") && main.contains("name='O.AMT;Number;Where;<='"));
		assertTrue(main.contains("name='O.OPENDATE;Date;Where;>='"));
		assertFalse(main.contains("O.NAME"));
		// The third argument "hidden" gives a row that starts undisplayed. The row id is the
		// class's short name, CITY.
		String city = query.getConditionHtml("jbo.test.CITY", null, "hidden");
		assertTrue(city.startsWith("<tr class='ConditonTR' id='CITY' style='display:none;'"));
		assertTrue(city.contains("<input class='platinputbox' type='text' id='C.CITYNAME' name='C.CITYNAME;String;Where;like' >"));
		assertTrue(city.contains("<option value='EqualsString'>等于</option><option value='BeginsWith'>以...开始</option>"));
		String manager = query.getConditionHtml("jbo.test.MANAGER", "MANAGERNAME,ORGSORTNO");
		// ORGSORTNO is required, so its input carries the message shown when it is empty.
		assertTrue(manager.contains("required msg=机构排序号不能为空！"));
		assertEquals("", query.getConditionHtml("jbo.no.SUCH"));
	}

	@Test
	public void defaultsAndRelatedClassesOfTheQueryClass() throws Exception {
		ASQuery query = new ASQuery(CUSTOMER);
		// With "2" the default display list holds O.NAME and O.AMT. displayNames joins their
		// labels with '*'. An unknown class gives three empty strings.
		assertEquals("{\"displayList\":\"O.NAME,O.AMT\",\"displayNameList\":\"<span>1、客户- 客户名称</span><span>2、客户- 金额</span>\","
				+ "\"displayNames\":\"客户名称*金额\"}", JsonEncoder.encode(QueryHelper.getDefaultSelected(query, CUSTOMER, "2")));
		assertEquals("{\"displayList\":\"\",\"displayNameList\":\"\",\"displayNames\":\"\"}",
				JsonEncoder.encode(QueryHelper.getDefaultSelected(query, "jbo.no.SUCH", null)));
		assertEquals("jbo.test.CITY", QueryHelper.getDefaultRelatedClass(CUSTOMER));
		// Several related classes are joined with ';'.
		assertEquals("jbo.test.CUSTOMER;jbo.test.MANAGER", QueryHelper.getDefaultRelatedClass("jbo.test.CITY"));

		Json related = QueryHelper.getRelatedClass(CUSTOMER);
		String selected = JsonEncoder.encode((Json) related.getValue("selectedColList"));
		String available = JsonEncoder.encode((Json) related.getValue("availableColList"));
		// Values take the form class@column. The city, which the customer relates to by default,
		// is not among the available columns.
		assertEquals("[{\"label\":\"客户 - 客户名称\",\"value\":\"jbo.test.CUSTOMER@NAME\"},"
				+ "{\"label\":\"客户经理 - 机构排序号\",\"value\":\"jbo.test.MANAGER@ORGSORTNO\"}]", selected);
		assertTrue(available.contains("{\"label\":\"客户经理 - 经理名称\",\"value\":\"jbo.test.MANAGER@MANAGERNAME\"}"));
		assertFalse(available.contains("jbo.test.CITY"));

		List<String> labels = new ArrayList<String>();
		for (BizObjectClass c : QueryHelper.getQueryClassList("jbo.test")) {
			labels.add(c.getLabel());
		}
		assertEquals(List.of("客户", "城市", "客户经理"), labels);
	}

	@Test
	public void selectColumnsAreSplitByTheInitialStringTypeAndScope() {
		List<String[]> visible = new ASQuery(CUSTOMER).getVisibleColumnsList();
		// Selected entries become label/value pairs whose value is alias.column@class. The "@x"
		// after C.CITYNAME is not kept in the value.
		Json cols = QueryHelper.getQuerySelectCols(visible, "O.AMT,C.CITYNAME@x", "*", null, "2", null);
		assertEquals("[{\"label\":\"客户 - 金额\",\"value\":\"O.AMT@jbo.test.CUSTOMER\"},{\"label\":\"城市 - 城市名称\",\"value\":\"C.CITYNAME@jbo.test.CITY\"}]",
				JsonEncoder.encode((Json) cols.getValue("selectedColList")));
		assertEquals(10, ((Json) cols.getValue("availableColList")).size());
		// The type "Number" leaves only O.AMT among the available columns.
		Json numbers = QueryHelper.getQuerySelectCols(visible, "", "*", "Number", null, null);
		assertEquals("[{\"label\":\"客户 - 金额\",\"value\":\"O.AMT@jbo.test.CUSTOMER\"}]", JsonEncoder.encode((Json) numbers.getValue("availableColList")));
		// The scope list restricts the available columns to the two it names.
		Json scoped = QueryHelper.getQuerySelectCols(visible, null, "O.NAME,M.MANAGERNAME", "all", "1", null);
		assertEquals(2, ((Json) scoped.getValue("availableColList")).size());
	}

	@Test
	public void schemeHtmlOfASavedSchemeAndOfNone() throws Exception {
		new ASQueryScheme(ASQuerySchemeTest.form("qh-u").putElement("QuerySchemeName", "qh")
				.putElement("FilterCols", "{\"jbo.test.CUSTOMER\":\"NAME,AMT\",\"jbo.test.CITY\":\"CITYNAME\"}")).saveScheme();
		String no = QuerySchemeCompTest.numberOf("qh", "qh-u");
		// The saved scheme's FilterCols limit the condition HTML to NAME, AMT and CITYNAME, so
		// OPENDATE is absent.
		Json scheme = QueryHelper.getSchemeHtml(CUSTOMER, no);
		assertEquals("[\"jbo.test.CITY\"]", JsonEncoder.encode((Json) scheme.getValue("relatedClass")));
		assertEquals("张", ((Json) scheme.getValue("queryParams")).getString("O.NAME"));
		String html = (String) scheme.getValue("conditionHtml");
		assertTrue(html.contains("id='O.NAME'") && html.contains("id='C.CITYNAME'"));
		assertFalse(html.contains("O.OPENDATE"));
		assertEquals("<span>1、客户- 客户名称</span><span>2、客户- 金额</span><span>3、城市- 城市名称</span>", scheme.getValue("displayFieldNames"));

		// With no scheme number there are no related classes, and the customer's own inputs
		// appear, such as the id O.OPENDATE-Start.
		Json none = QueryHelper.getSchemeHtml(CUSTOMER, null);
		assertEquals(0, ((Json) none.getValue("relatedClass")).size());
		assertTrue(((String) none.getValue("conditionHtml")).contains("id='O.OPENDATE-Start'"));
		assertFalse(((String) none.getValue("conditionHtml")).contains("C.CITYNAME"));
		assertNull(QuerySchemeComp.getQueryScheme(""));
	}

	@Test
	public void urlDataIsReadAsOneString() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The query string names the charset of the body, so each call checks decoding against the
		// charset it passes.
		server.createContext("/codes", exchange -> {
			byte[] body = "01,正常\n02,冻结\n".getBytes(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/codes?";
			// Line breaks are dropped: "01,正常\n02,冻结\n" comes back as "01,正常02,冻结".
			assertEquals("01,正常02,冻结", QueryHelper.getURLDataToString(url + "UTF-8", "UTF-8"));
			assertEquals("01,正常02,冻结", QueryHelper.getURLDataToString(url + "GBK", "GBK"));
			// A URL that cannot be read gives the empty string.
			assertEquals("", QueryHelper.getURLDataToString("no-such-url", "UTF-8"));
		} finally {
			server.stop(0);
		}
	}
}
