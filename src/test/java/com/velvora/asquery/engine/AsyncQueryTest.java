/*
 * Tests the asynchronous export end to end. AsyncQueryServlet takes the query from the session,
 * ExportEngine writes it to an .xls file on its worker threads, and AsyncQueryFileServlet sends
 * the file back. ExportEngine is a singleton shared by all tests, and some tests stop it and
 * depend on it starting again on the next export. await polls for the end of this background work,
 * and workers counts the engine's threads from live stack traces.
 */
package com.velvora.asquery.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.OperationContext;
import com.velvora.asquery.ASQueryScheme;
import com.velvora.asquery.ASQuerySchemeTest;
import com.velvora.asquery.AsyncQueryFileServlet;
import com.velvora.asquery.AsyncQueryServlet;
import com.velvora.asquery.comp.QueryResultComp;
import com.velvora.asquery.engine.impl.ExportDW;
import com.velvora.awe.Configure;
import com.velvora.awe.util.Transaction;
import com.velvora.awe.web.SignInFilter;
import com.velvora.web.dw.ASDataWindow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/** The asynchronous export: AsyncQueryServlet, ExportEngine, ExportSql, ExportDW and the download servlet. */
public class AsyncQueryTest {

	/**
	 * Parameters come as name/value pairs, so their count must be even. The request passes through
	 * SignInFilter before reaching the servlet.
	 */
	static MockHttpServletResponse service(HttpServlet servlet, HttpSession session, String... parameters) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/AsyncQuery");
		req.setSession(session);
		for (int i = 0; i < parameters.length; i += 2) {
			req.addParameter(parameters[i], parameters[i + 1]);
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new SignInFilter().doFilter(req, resp, servlet::service);
		return resp;
	}

	/**
	 * Each call builds and initialises a new servlet with two threads.
	 */
	static String query(HttpSession session, String... parameters) throws Exception {
		AsyncQueryServlet servlet = new AsyncQueryServlet();
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter("threadCount", "2");
		servlet.init(config);
		return service(servlet, session, parameters).getContentAsString(StandardCharsets.UTF_8);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 polls 100 ms apart, about 30 seconds in all.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean(), "not done in 30 seconds");
	}

	static List<String> cells(Row row) {
		List<String> cells = new ArrayList<String>();
		// DataFormatter gives each cell as it is displayed, so amounts keep their grouping and
		// decimals.
		row.forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
		return cells;
	}

	@Test
	public void asyncqueryWritesTheXlsOfTheSessionsQueryAndTheServletSendsIt() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The servlet reads the query and its name from these session attributes, not from request
		// parameters.
		session.setAttribute("querySQL", new ASQueryScheme(ASQuerySchemeTest.form("aq-u")
				.putElement("DisplayList;;Other;", "O.NAME,O.AMT,O.OPENDATE,O.STATUS,C.CITYNAME")).genQuerySQL());
		session.setAttribute("queryModelName", "上海客户");
		assertEquals("OK", query(session, "action", "asyncquery", "userID", "aq-u", "queryClass", "jbo.test.CUSTOMER"));
		BizObject row = new QueryResultComp().getAsyncQueryResult("aq-u", "0").get(0);
		String queryID = row.getAttribute("QUERYID").getString();
		// The session's query name is stored as the row's REMARK.
		assertEquals("上海客户", row.getAttribute("REMARK").getString());
		await(() -> ExportEngine.getInstance().queryStatus(queryID) == IExportRequest.STATUS_FINSIH);
		assertEquals(1, new QueryResultComp().getAsyncQueryResult("aq-u", "1").size());

		File xls = new File(row.getAttribute("FILEPATH").getString(), row.getAttribute("FILENAME").getString());
		try (HSSFWorkbook workbook = new HSSFWorkbook(Files.newInputStream(xls.toPath()))) {
			Sheet sheet = workbook.getSheetAt(0);
			// The sheet starts with a serial-number column. Status code 03 is written as its name
			// 注销, and a header plus two rows gives 3 physical rows.
			assertEquals(List.of("序号", "客户名称", "金额", "开户日期", "状态", "城市名称"), cells(sheet.getRow(0)));
			assertEquals(List.of("1", "张伟", "3,200.00", "2024/06/30", "注销", "上海"), cells(sheet.getRow(1)));
			assertEquals(List.of("2", "张三", "1,500.50", "2024/01/15", "正常", "上海"), cells(sheet.getRow(2)));
			assertEquals(3, sheet.getPhysicalNumberOfRows());
		}

		AsyncQueryFileServlet files = new AsyncQueryFileServlet();
		String serialNo = row.getAttribute("SERIALNO").getString();
		MockHttpServletResponse sent = service(files, session, "fileno", serialNo, "userID", "aq-u");
		assertEquals("application/vnd.ms-excel", sent.getContentType());
		assertArrayEquals(Files.readAllBytes(xls.toPath()), sent.getContentAsByteArray());
		// Another user's request for the same file, and an unknown row number, both get 404.
		assertEquals(404, service(files, session, "fileno", serialNo, "userID", "aq-g").getStatus());
		assertEquals(404, service(files, session, "fileno", "no-such-row", "userID", "aq-u").getStatus());
	}

	@Test
	public void getNamesFinishedQueriesStillPendingAndChangeMarksAllSeen() throws Exception {
		// An earlier export starts the engine, so that its workers already wait when this one is offered;
		// the pause where it is marked waiting gives a worker the time to finish it first, were it offered first.
		ExportDW first = cities();
		ExportEngine.getInstance().export(first);
		await(() -> ExportEngine.getInstance().queryStatus(first.getExportID()) == IExportRequest.STATUS_FINSIH);
		// Delays the move to the waiting status by one second.
		ExportDW dw = new ExportDW(new Transaction(Configure.getDefaultDataSource()), new ASDataWindow("SELECT * FROM T_CITY")) {
			public void setStatus(int status) {
				if (status == STATUS_WAIT) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				super.setStatus(status);
			}
		};
		ExportEngine.getInstance().export(dw);
		// The second row has an id that was never exported, so it stays pending.
		QueryResultComp.initQueryResult("aq-g", dw.getExportID(), "城市");
		QueryResultComp.initQueryResult("aq-g", "Q-unfinished", "未完成");
		await(() -> ExportEngine.getInstance().queryStatus(dw.getExportID()) == IExportRequest.STATUS_FINSIH);
		assertTrue(new File(dw.getExportFile()).isFile());

		MockHttpSession session = new MockHttpSession();
		// The user is the signed-in one, whom the page need not name.
		OperationContext.setCurrentContext(new OperationContext("aq-g", "0101"));
		// No userID is given, so "get" uses the signed-in user and answers with the finished
		// query's name.
		assertEquals("城市", query(session, "action", "get"));
		// The second "get" answers "false", and the one row still pending is the query that was
		// never exported.
		assertEquals("false", query(session, "action", "get", "userID", "aq-g"));
		assertEquals(1, QueryResultComp.getAsyncQueryResult("aq-g").size());
		assertEquals("OK", query(session, "action", "change", "userID", "aq-g"));
		assertTrue(QueryResultComp.getAsyncQueryResult("aq-g").isEmpty());
	}

	@Test
	public void stopQueryInvasessionAndTheListenerStopTheEngine() throws Exception {
		// The engine is running with one export, so stopQuery has work to act on.
		ExportEngine.getInstance().export(cities());
		MockHttpSession session = new MockHttpSession();
		assertEquals("OK", query(session, "action", "stopQuery", "userID", "aq-s"));
		assertEquals("OK", query(session, "action", "invasession", "userID", "aq-s"));
		// invasession invalidates the request's session.
		assertTrue(session.isInvalid());

		await(() -> workers() > 0);
		// Destroying the context stops the engine, and the await checks that no worker thread is
		// left.
		new EngineContextListener().contextDestroyed(null);
		await(() -> workers() == 0);
	}

	@Test
	public void anExportWhileTheEngineStartsAndAStatusFileThatCantBeWrittenLoseNothing() throws Exception {
		ExportEngine engine = ExportEngine.getInstance();
		// The engine is stopped first, so the next export has to start it again.
		new EngineContextListener().contextDestroyed(null);
		await(() -> workers() == 0);
		// The engine thread is held at its first line, so that the second export comes while it starts.
		Logger logger = Logger.getLogger(ExportEngine.class.getName());
		Handler slow = new Handler() {
			public void publish(LogRecord record) {
				if ("ExportEngine Starting ...".equals(record.getMessage())) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		logger.addHandler(slow);
		ExportDW a = cities(), b = cities();
		try {
			engine.export(a);
			engine.export(b);
		} finally {
			logger.removeHandler(slow);
		}
		await(() -> engine.queryStatus(a.getExportID()) == IExportRequest.STATUS_FINSIH
				&& engine.queryStatus(b.getExportID()) == IExportRequest.STATUS_FINSIH);

		// A status file that can't be written gives up that export only: the workers stay as many.
		int n = workers();
		// Once exporting starts, replaces the export's .obj status file with a directory of the
		// same name, so the file cannot be written.
		ExportDW broken = new ExportDW(new Transaction(Configure.getDefaultDataSource()), new ASDataWindow("SELECT * FROM T_CITY")) {
			public void setStatus(int status) {
				super.setStatus(status);
				if (status == STATUS_EXPORTING) {
					File obj = new File(engine.getEnginePath(), getExportID() + ".obj");
					obj.delete();
					obj.mkdir();
				}
			}
		};
		engine.export(broken);
		// Waits until the directory exists, so the next export runs after the failure.
		await(() -> new File(engine.getEnginePath(), broken.getExportID() + ".obj").isDirectory());
		ExportDW after = cities();
		engine.export(after);
		await(() -> engine.queryStatus(after.getExportID()) == IExportRequest.STATUS_FINSIH);
		assertEquals(n, workers());
	}

	@Test
	public void requestsMadeAtOnceOnSeveralThreadsGetDistinctWellFormedIDs() throws Exception {
		// Four threads make 50000 requests each. 200000 distinct ids, each Q plus 23 digits, means
		// no two requests shared an id.
		Set<String> ids = ConcurrentHashMap.newKeySet();
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < 4; i++) {
			threads.add(new Thread(() -> {
				for (int j = 0; j < 50000; j++) {
					String id = new ExportDW().getExportID();
					if (id.matches("Q\\d{23}")) ids.add(id);
				}
			}));
		}
		threads.forEach(Thread::start);
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(200000, ids.size());
	}

	static ExportDW cities() {
		return new ExportDW(new Transaction(Configure.getDefaultDataSource()), new ASDataWindow("SELECT * FROM T_CITY"));
	}

	/** The engine's worker threads alive now. */
	static int workers() {
		// Counts each thread once if any frame of its stack belongs to a class named after
		// ExportEngine followed by '$'. The break stops a thread with several such frames being
		// counted again.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(ExportEngine.class.getName() + "$")) {
					n++;
					break;
				}
			}
		}
		return n;
	}
}
