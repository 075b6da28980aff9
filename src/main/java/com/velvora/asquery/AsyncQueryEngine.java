/*
 * Submits one user's SQL query to the shared export engine and records it so that a later poll can
 * report it as finished. synchQueryToFile wraps the SQL in an ExportSql request, logs the status
 * while the task is waiting or exporting, and stores the export ID with the query name through
 * QueryResultComp. getQueryResult goes through the user's stored queries, asks the engine for each
 * status, and returns the names of the finished ones. setThreadCount and setQueryName should be
 * called before synchQueryToFile, because it reads both values.
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.asquery.comp.QueryResultComp;
import com.velvora.asquery.engine.ExportEngine;
import com.velvora.asquery.engine.IExportRequest;
import com.velvora.asquery.engine.impl.ExportSql;

import java.util.List;

public class AsyncQueryEngine {
	private String userID; // 发起用户名
	private String clazz;
	private String sql; // 查询SQL
	private String queryID; // 查询标示
	private String queryName; // 查询名称

	/**
	 * Passed to the export engine on each submit. It stays 0 unless setThreadCount is called.
	 */
	private int threadCount = 0; // 查询线程数

	public String getQueryID() {
		return queryID;
	}

	public void setQueryID(String queryID) {
		this.queryID = queryID;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	// 声明异步查询引擎
	public AsyncQueryEngine(String clazz, String querySQL, String userID)
	{
		this.clazz = clazz;
		this.userID = userID;
		this.sql = querySQL;
	}

	// 同步查询结果至文件
	public String synchQueryToFile()
	{
		String res = "";

		ExportEngine engine = ExportEngine.getInstance();
		engine.setThreadCount(threadCount);

		IExportRequest er = new ExportSql(clazz, sql, userID);

		// export returns the request object to use from here on. Its export ID is what gets stored
		// and what getQueryResult later passes to queryStatus.
		er = engine.export(er);
		String sExportID = er.getExportID();
		res += sExportID;

		int status = engine.queryStatus(er);

		String sShowMsg = "";
		// Only a waiting or running task is queried again by ID and logged. Any other status goes
		// straight on to recording the result.
		if (status == IExportRequest.STATUS_WAIT || status == IExportRequest.STATUS_EXPORTING) {
			status = engine.queryStatus(sExportID);
			sShowMsg = "导出任务[" + er.getExportID() + "][" + status + "]";
			ARE.getLog(this.getClass()).info(sShowMsg);
		}

		// If recording the result fails, the error is logged and not rethrown, and the export ID
		// is still returned.
		try {
			QueryResultComp.initQueryResult(userID,sExportID,getQueryName());
		} catch (JBOException e) {
			ARE.getLog(this.getClass()).error("initQueryResult error:"+e.toString());
		}
		return res;
	}

	// 查询导出结果是否已经完成，返回已完成的查询名称（逗号分隔），无则返回false
	public static String getQueryResult(String userID)
	{
		String qID = ""; // 初始化查询结果ID及查询结果名称为空值
		String qName = "";
		String res = "false"; // 初始化查询结果表示为false

		ExportEngine engine = ExportEngine.getInstance(); // 获取导出引擎实例
		int status = 100;

		try{
			StringBuffer sb = new StringBuffer() ;
			List<BizObject> list = QueryResultComp.getAsyncQueryResult(userID); // 获取当前用户的异步查询任务
			for(BizObject bo : list){ // 遍历查询任务
				qID = bo.getAttribute("queryid").getString(); // 获取查询任务ID
				qName = bo.getAttribute("remark").getString(); // 获取查询任务名称
				status = engine.queryStatus(qID); // 获取当前状态
				// For each finished task, its name is appended with a trailing comma and its
				// record is updated through changeStatusByQueryID.
				if(status == IExportRequest.STATUS_FINSIH){ // 如果已经完成则追加到返回结果中
					sb.append(qName).append(",");
					QueryResultComp.changeStatusByQueryID(qID);
				}
			}
			// For finished names A and B the buffer holds "A,B,", and the last character is cut to
			// give "A,B". With no finished task, res stays "false".
			if(sb.toString().length() > 0){ // 设置查询结果
				res = sb.toString().substring(0, sb.toString().length()-1);
			}
		}catch(JBOException e){
			ARE.getLog(AsyncQueryEngine.class).error("getQueryResult error:"+e.toString());
		}
		return res;
	}

	// 更改用户相关查询任务的状态
	public static void changeStatus(String userID){
		QueryResultComp.changeStatus(userID);
	}
}
