/*
 * Tests how code attributes turn into checkboxes or a pop-up select in condition HTML. It also
 * tests how a manager code table is narrowed by the signed-in user and organisation, and how
 * virtual field expressions give code names. The current OperationContext is shared static state:
 * one test sets it, and signOut clears it after each test.
 */
package com.velvora.asquery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Code attributes and virtual fields, on the codes of CODE_LIBRARY and the organisations of ORG_INFO. */
public class CodeTablesTest {
	static final String CUSTOMER = "jbo.test.CUSTOMER";

	/**
	 * Clears the signed-in user so it does not carry into later tests.
	 */
	@AfterEach
	public void signOut() {
		OperationContext.setCurrentContext(null);
	}

	/**
	 * Expected HTML of one checkbox. Its onclick joins the checked values with '@' into the hidden
	 * field O.column, which gives values such as "01@03".
	 */
	static String box(String column, String value, String label) {
		return "name='NOTCONDITION_O_" + column + "' value='" + value + "' onclick='var checkedbox = [];$(\"input:checkbox[name=NOTCONDITION_O_"
				+ column + "]:checked\").each(function(){checkedbox.push($(this).val());});document.getElementById(\"O." + column
				+ "\").value=checkedbox.join(\"@\"); ' >" + label + "</label>";
	}

	@Test
	public void codeAttributesGiveOneBoxACodeOrTheSelectInput() {
		String html = new ASQuery(CUSTOMER).getConditionHtml(CUSTOMER, "STATUS,GRADE,CITYID,MANAGERID");
		assertTrue(html.contains(box("STATUS", "01", "正常")) && html.contains(box("STATUS", "03", "注销")));
		assertTrue(html.contains(box("GRADE", "A", "甲等")) && html.contains(box("GRADE", "B", "乙等")));
		assertTrue(html.contains(box("CITYID", "10", "上海")) && html.contains(box("CITYID", "20", "北京")));
		// MANAGERID has a JBO code table and no fixed codes, so it gets a read-only box that opens
		// ShowSelect with a hidden value field.
		assertTrue(html.contains("<input class='platinputbox' type='text' readonly=true style='cursor: pointer;' id='NOTCONDITION_O.MANAGERID'"
				+ " name='NOTCONDITION_O.MANAGERID' onclick=\"ShowSelect('O.MANAGERID','MANAGERID')\" ><input type='hidden' id='O.MANAGERID'"));
	}

	@Test
	public void codeTablesTakeTheCurrentUserAndOrganisation() {
		ASQuery query = new ASQuery(CUSTOMER);
		// With no signed-in user the organisation becomes '%' and the user empty. With user M2 in
		// org 0101 the filter becomes like '0101%' or MANAGERID='M2'.
		assertArrayEquals(new String[] { "JBO", "jbo.test.MANAGER,MANAGERID,MANAGERNAME,ORGSORTNO like '%' or MANAGERID=''", "LeafOnly" },
				QueryHelper.getCodeTableArray(query, "O.MANAGERID"));
		OperationContext.setCurrentContext(new OperationContext("M2", "0101"));
		assertArrayEquals(new String[] { "JBO", "jbo.test.MANAGER,MANAGERID,MANAGERNAME,ORGSORTNO like '0101%' or MANAGERID='M2'", "LeafOnly" },
				QueryHelper.getCodeTableArray(query, "O.MANAGERID"));

		// The value is split on '@' into the selected entries, and the rest of the code table is
		// available. leafOnly is true only for the manager's JBO code table.
		Json managers = QueryHelper.getQuerySelectX(query, "O.MANAGERID", "M2", "M2", "0101");
		assertEquals("{\"availableColList\":[{\"label\":\"赵经理\",\"value\":\"M1\"}],\"selectedColList\":[{\"label\":\"钱经理\",\"value\":\"M2\"}],"
				+ "\"leafOnly\":true}", JsonEncoder.encode(managers));
		Json status = QueryHelper.getQuerySelectX(query, "STATUS", "01@03", "M2", "0101");
		assertEquals("{\"availableColList\":[{\"label\":\"冻结\",\"value\":\"02\"}],\"selectedColList\":[{\"label\":\"正常\",\"value\":\"01\"},"
				+ "{\"label\":\"注销\",\"value\":\"03\"}],\"leafOnly\":false}", JsonEncoder.encode(status));
		Json cities = QueryHelper.getQuerySelectX(query, "CITYID", "20", "M2", "0101");
		assertEquals("{\"availableColList\":[{\"label\":\"上海\",\"value\":\"10\"}],\"selectedColList\":[{\"label\":\"北京\",\"value\":\"20\"}],"
				+ "\"leafOnly\":false}", JsonEncoder.encode(cities));
	}

	@Test
	public void virtualFieldsGiveTheNamesOfTheirCodes() throws Exception {
		BizObject scheme = JBOFactory.getBizObjectManager("jbo.awe.AWE_QUERY_INFO").newObject().setAttributeValue("ISPRIVATE", "1");
		// The expression is evaluated against the object's attribute values. ISPRIVATE "1" gives
		// the YesNo name "是".
		assertEquals("是", FunctionReflectData.getVirtualFieldValue(scheme, "CodeManager.getItemName(\"YesNo\",ISPRIVATE)"));
		BizObject customer = JBOFactory.getBizObjectManager(CUSTOMER).newObject().setAttributeValue("STATUS", "01@03");
		// getItemNames looks up each '@'-separated code and joins the names with commas.
		assertEquals("正常,注销", FunctionReflectData.getVirtualFieldValue(customer, "CodeManager.getItemNames(\"CustStatus\",STATUS)"));
		customer.setAttributeValue("STATUS", "02");
		assertEquals("冻结", FunctionReflectData.getVirtualFieldValue(customer, "com.velvora.dict.als.manage.NameManager.getItemName('CustStatus',STATUS)"));
		// GRADE was never set, so the result is empty.
		assertEquals("", FunctionReflectData.getVirtualFieldValue(customer, "CodeManager.getItemName(\"CustStatus\",GRADE)"));
		// An apostrophe in a code name comes back as the &acute; entity.
		assertEquals("O&acute;Neil", FunctionReflectData.getVirtualFieldValue(customer, "NameManager.getItemName(\"Brand\",\"1\")"));
	}
}
