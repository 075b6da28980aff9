/*
 * Checks how ASHtmlTableHandler turns the objects of a query into an HTML table. Both tests read
 * the same customers through rows(): the two expected data rows show the query yields two objects,
 * in ascending amount. The first test sets headers, a number format, cell attributes, row numbers,
 * a summary line and a sum. The second test covers a narrowed field list, an unknown field and an
 * empty list.
 */
package com.velvora.asquery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ASHtmlTableHandlerTest {

	/**
	 * Binds City as the string "10" and orders by O.AMT, so the smaller amount comes first, as in
	 * the expected rows.
	 */
	static List<BizObject> rows() throws JBOException {
		return JBOFactory.createBizObjectQuery("jbo.test.CUSTOMER", "select O.NAME,O.AMT,O.OPENDATE,O.GRADE from O where O.CITYID=:City order by O.AMT")
				.setParameter("City", "10").getResultList(false);
	}

	@Test
	public void rowsBecomeATableWithHeadersFormatsRowNumbersAndASum() throws Exception {
		ASHtmlTableHandler handler = new ASHtmlTableHandler(rows());
		// Only NAME and AMT are given labels here, yet the expected table also heads OPENDATE and
		// GRADE, so unnamed fields still get a header.
		handler.setHeaders("{{NAME,名称},{AMT,金额}}");
		// With this format 1500.5 shows as 1,500.5 and 3200 as 3,200.0; without it, as in the
		// second test, AMT shows two decimals.
		handler.setFieldFormat("{{AMT,#,##0.0}}");
		handler.setTdAttributes("{{GRADE,class='g'}}");
		handler.setIncludeRowNumber(true);
		handler.setIncludeSum(true);
		// The sum field is given in lower case and still sums AMT, so names match in any case.
		handler.setSumFields("amt");
		handler.setSummary("上海客户");
		handler.setExportFields("NAME");
		handler.getHtmlText();
		// Rendered again with more fields, then once more: headers, sums and row numbers are this render's own.
		handler.setExportFields("*");
		// The sum row puts its label in the row-number column, spans one empty cell over NAME,
		// shows 1500.5 + 3200.0 = 4,700.5 under AMT, and spans two cells over OPENDATE and GRADE.
		String html = "<table name='myiframe0' >\n"
				+ "<tr><td nowrap align='center'><b>No.</b></td><td nowrap align='center'><b>名称</b></td><td nowrap align='center'><b>金额</b></td>"
				+ "<td nowrap align='center'><b>开户日期</b></td><td nowrap align='center'><b>等级</b></td></tr>\n"
				+ "<tr><td nowrap align='left' colspan=4><b>&nbsp;上海客户</b></td></tr>\n"
				+ "<tr><td nowrap align='center'>1</td><td>张三</td><td align='right'>1,500.5</td><td align='center'>2024/01/15</td><td class='g'>A</td></tr>\n"
				+ "<tr><td nowrap align='center'>2</td><td>张伟</td><td align='right'>3,200.0</td><td align='center'>2024/06/30</td><td class='g'>A</td></tr>\n"
				+ "<tr><td nowrap align='center'><b>合计</b></td><td colspan='1'>&nbsp;</td><td align='right'><b>4,700.5</b></td><td colspan='2'>&nbsp;</td></tr>\n"
				+ "</table>\n";
		assertEquals(html, handler.getHtmlText());
		// The identical second call shows a render leaves nothing behind; a sum carried over would
		// read 9,401.0.
		assertEquals(html, handler.getHtmlText());
	}

	@Test
	public void chosenFieldsAnUnknownFieldAndNoRows() throws Exception {
		ASHtmlTableHandler handler = new ASHtmlTableHandler(rows());
		// Spaces around names and lower case are accepted.
		handler.setExportFields(" name , amt ");
		handler.setIncludeHeader(false);
		assertEquals("<table name='myiframe0' >\n<tr><td>张三</td><td align='right'>1,500.50</td></tr>\n"
				+ "<tr><td>张伟</td><td align='right'>3,200.00</td></tr>\n</table>\n", handler.getHtmlText());
		handler.setExportFields("NAME,NOSUCH");
		// An unknown field is only rejected when rendering, not when it is set.
		assertThrows(JBOException.class, handler::getHtmlText);
		// An empty list gives a one-cell table with only the no-data message and no header row.
		assertEquals("<table name='myiframe0' >\n<tr><td nowrap align='center'><b>&nbsp;无查询数据！</b></td></tr>\n</table>\n",
				new ASHtmlTableHandler(new ArrayList<BizObject>()).getHtmlText());
	}
}
