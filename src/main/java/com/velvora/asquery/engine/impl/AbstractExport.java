/*
 * Base for export requests: each instance gets a unique ID at construction, a begin time and a
 * default name, and builds its output file path from that ID. Subclasses supply export(). The
 * static counter and the shared formatter are guarded by the class lock.
 */
package com.velvora.asquery.engine.impl;

import com.velvora.asquery.QueryHelper;
import com.velvora.asquery.engine.IExportRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractExport implements IExportRequest{
	private static final long serialVersionUID = 1L;
	private static long iCount = 100000;
	/**
	 * The ID is "Q", then a 17-digit millisecond timestamp, then a six-digit counter value.
	 */
	private String queryID = getSerialNo("Q");
	private int status = STATUS_NOT_EXISTS;
	private String name = "文件导出";
	private Date beginTime= new Date();
	/**
	 * SimpleDateFormat is not thread-safe, so every use goes through the synchronized formatDate.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat();
	
	private static synchronized String formatDate(String pattern, Date date){
		sdf.applyPattern(pattern);
		return sdf.format(date);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public Date getBeginTime() {
		return beginTime;
	}
	
	public String getExportID() {
		return queryID;
	}
	
	private static synchronized String getSerialNo(String sPrefix){
		// Keeps the counter at six digits, from 100000 to 999998, and then wraps; the class lock
		// keeps two requests from taking the same number.
		if(iCount > 999998){
			iCount = 100000;
		}
		return sPrefix + formatDate("yyyyMMddHHmmssSSS",new Date()) + (iCount++);
	}
	
	public String getExportFile() {
		String sDWDownloadPath = QueryHelper.getQueryFilePath();
		return sDWDownloadPath + "/" + getExportID() + ".xls";
	}
}
