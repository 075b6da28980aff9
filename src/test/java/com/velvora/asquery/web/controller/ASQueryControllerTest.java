/*
 * Drives the query endpoints end to end. A Spring web context is built once from
 * asquery-servlet.xml, with SignInFilter in front of each request. call() wraps a body as
 * {"body":...}, posts it to /ASQuery/<path> as a given user and decodes the reply, whose status,
 * message and body the tests check. Schemes are stored beforehand through QuerySchemeCompTest.save
 * and stay in the shared database. Each test therefore uses its own "ct-" user IDs and names, so
 * the tests do not see each other's schemes, except for those that other users are meant to see.
 */
package com.velvora.asquery.web.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.asquery.comp.QuerySchemeComp;
import com.velvora.asquery.comp.QuerySchemeCompTest;
import com.velvora.awe.web.SignInFilter;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

/** Each endpoint through the Spring config of web.xml and the sign-in stand-in. */
public class ASQueryControllerTest {
	static MockMvc mvc;

	@BeforeAll
	public static void start() {
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setConfigLocation("file:src/main/webapp/WEB-INF/asquery-servlet.xml");
		context.setServletContext(new MockServletContext());
		// refresh() must come after the config location and servlet context are set, since it
		// reads the XML and creates the beans.
		context.refresh();
		// addFilters puts the filter in front of each request this MockMvc performs.
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new SignInFilter()).build();
	}

	/** Posts {"body":body} as the user and gives the reply. */
	static Json call(String path, Json body, String userID) throws Exception {
		// The reply is decoded as UTF-8 explicitly, so Chinese messages such as the duplicate-name
		// one compare equal.
		String reply = mvc.perform(post("/ASQuery/" + path).param("userID", userID).contentType(MediaType.APPLICATION_JSON)
				.content("{\"body\":" + JsonEncoder.encode(body) + "}")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
		return JsonDecoder.decode(reply);
	}

	/**
	 * A fresh object each time, so one test's putElement calls never reach another request.
	 */
	static Json customer() {
		return Json.createObject().putElement("queryClass", "jbo.test.CUSTOMER");
	}

	/**
	 * Reads one named entry from the body object of a decoded reply.
	 */
	static Json body(Json reply, String name) {
		return (Json) ((Json) reply.getValue("body")).getValue(name);
	}

	@Test
	public void conditionEndpointsGiveTheDefaultClassesAndTheHtml() throws Exception {
		Json reply = call("Condition/getdefault.serv", customer(), "ct-u");
		assertEquals("OK", reply.getString("status"));
		assertEquals("jbo.test.CITY", ((Json) reply.getValue("body")).getString("DefaultCondition"));
		// filterCols limits the generated inputs to CITYNAME; the checked name joins alias and
		// attribute, type, clause and operator with semicolons.
		reply = call("Condition/gethtml.serv", customer().putElement("jboClass", "jbo.test.CITY").putElement("filterCols", "CITYNAME"), "ct-u");
		assertTrue(((Json) reply.getValue("body")).getString("ConditionHtml").contains("name='C.CITYNAME;String;Where;like'"));
	}

	@Test
	public void defaultSelectedAndClearColumn() throws Exception {
		Json reply = call("Scheme/getDefaultSelected.serv", customer().putElement("nametype", "2"), "ct-u");
		assertEquals("O.NAME,O.AMT", body(reply, "DefaultSelected").getString("displayList"));
		// Each related class is given as class@condition, with entries separated by semicolons;
		// only the status is checked.
		reply = call("RelativeObject/ClearColumn.serv", customer().putElement("relatedClasses", "jbo.test.CITY@JBO_CLASS.nouse=1;jbo.test.MANAGER@JBO_CLASS.nouse=1"), "ct-u");
		assertEquals("OK", reply.getString("status"));
	}

	@Test
	public void schemesOfTheUserAndTheSchemeHtml() throws Exception {
		// As the assertions below show, a scheme saved with "1" is seen only by its owner, while
		// one saved with "2" is also seen by other users.
		String no = QuerySchemeCompTest.save("ct-mine", "ct-a", "1");
		QuerySchemeCompTest.save("ct-public", "ct-b", "2");
		// Even with maxResults 0 the list still holds both schemes, so 0 does not mean an empty
		// list.
		String mine = JsonEncoder.encode(body(call("Scheme/findSchemes.serv", customer().putElement("maxResults", 0), "ct-a"), "SchemeList"));
		// Each entry carries the scheme number and then its name.
		assertTrue(mine.contains("{\"QUERYSCHEMENO\":\"" + no + "\",\"QUERYSCHEMENAME\":\"ct-mine\"}") && mine.contains("ct-public"));
		String others = JsonEncoder.encode(body(call("Scheme/findSchemes.serv", customer().putElement("maxResults", 50), "ct-c"), "SchemeList"));
		assertTrue(others.contains("ct-public") && !others.contains("ct-mine"));

		Json scheme = body(call("Scheme/getScheme.serv", customer().putElement("querySchemeNo", no), "ct-a"), "Scheme");
		assertTrue(scheme.getString("conditionHtml").contains("id='O.OPENDATE-Start'"));
		// This saved scheme has no display fields, so the name list comes back as an empty string.
		assertEquals("", scheme.getString("displayFieldNames"));
	}

	@Test
	public void isexistsRenameAndDeleteOfTheUsersSchemes() throws Exception {
		String no = QuerySchemeCompTest.save("ct-old", "ct-d", "1");
		QuerySchemeCompTest.save("ct-taken", "ct-d", "1");
		// The name check is per user: the owner gets FAILED, while another user, on the next line,
		// gets OK for the same name.
		assertEquals("FAILED", call("queryscheme/isexists.serv", Json.createObject().putElement("schemeName", "ct-old"), "ct-d").getString("status"));
		assertEquals("OK", call("queryscheme/isexists.serv", Json.createObject().putElement("schemeName", "ct-old"), "ct-e").getString("status"));

		Json taken = call("queryscheme/rename.serv", Json.createObject().putElement("schemeNo", no).putElement("newSchemeName", "ct-taken"), "ct-d");
		// Renaming to a name the same user already holds fails and leaves the old name in place.
		assertEquals("FAILED", taken.getString("status"));
		assertEquals("方案名已存在！", taken.getString("message"));
		Json renamed = call("queryscheme/rename.serv", Json.createObject().putElement("schemeNo", no).putElement("newSchemeName", "ct-new"), "ct-d");
		assertEquals("OK", renamed.getString("status"));
		// The rename is read back from the store, not just taken from the reply.
		assertEquals("ct-new", QuerySchemeComp.getQueryScheme(no).getAttribute("QUERYSCHEMENAME").getString());

		assertEquals("OK", call("queryscheme/delete.serv", Json.createObject().putElement("schemeNo", no), "ct-d").getString("status"));
		// After delete the scheme can no longer be read, so getQueryScheme gives null.
		assertNull(QuerySchemeComp.getQueryScheme(no));
	}
}
