/*
 * Tests the rows of asynchronous query results: a row starts pending and becomes finished when its
 * status is changed.
 */
package com.velvora.asquery.comp;

import static com.velvora.asquery.ASQuerySchemeTest.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvora.are.jbo.BizObject;
import com.velvora.asquery.engine.ExportEngine;

import java.util.List;

import org.junit.jupiter.api.Test;

public class QueryResultCompTest {

	@Test
	public void resultsArePendingUntilTheirStatusIsChanged() throws Exception {
		QueryResultComp comp = new QueryResultComp();
		// A new row has STATUS "0", FILEPATH set to the engine's path and FILENAME set to its
		// QUERYID plus ".xls".
		QueryResultComp.initQueryResult("qr-u", "Q1", "客户查询");
		QueryResultComp.initQueryResult("qr-u", "Q2", "客户查询二");
		QueryResultComp.initQueryResult("qr-u", "Q3", "客户查询三");
		BizObject first = QueryResultComp.getAsyncQueryResult("qr-u").get(0);
		assertEquals("0", first.getAttribute("STATUS").getString());
		assertEquals(ExportEngine.getInstance().getEnginePath(), first.getAttribute("FILEPATH").getString());
		assertEquals(first.getAttribute("QUERYID").getString() + ".xls", first.getAttribute("FILENAME").getString());
		assertEquals(List.of("Q1", "Q2", "Q3"), values(comp.getAsyncQueryResult("qr-u", "0"), "QUERYID"));

		// Both calls set one row to "1". The static getAsyncQueryResult with a user only returns
		// that user's rows still at "0".
		QueryResultComp.changeStatus("qr-u", "Q1");
		QueryResultComp.changeStatusByQueryID("Q2");
		assertEquals(List.of("Q3"), values(QueryResultComp.getAsyncQueryResult("qr-u"), "QUERYID"));
		assertEquals(List.of("Q1", "Q2"), values(comp.getAsyncQueryResult("qr-u", "1"), "QUERYID"));
		// Without a query id, every pending row of the user is marked.
		QueryResultComp.changeStatus("qr-u");
		assertTrue(QueryResultComp.getAsyncQueryResult("qr-u").isEmpty());

		// Deleting one of the three finished rows by its SERIALNO leaves two.
		comp.deleteQueryResult(comp.getAsyncQueryResult("qr-u", "1").get(0).getAttribute("SERIALNO").getString());
		assertEquals(2, comp.getAsyncQueryResult("qr-u", "1").size());
	}
}
