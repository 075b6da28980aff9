/*
 * Holds a snapshot of another export request: the constructor copies its name, ID, status and file
 * path once, so later changes to the source are not seen here, and export() does nothing.
 */
package com.velvora.asquery.engine.impl;

import com.velvora.asquery.engine.IExportRequest;

import java.util.Date;

public class ControlObject implements IExportRequest{
	private static final long serialVersionUID = 1L;
	
	private String queryID = "";
	private int status = STATUS_NOT_EXISTS;
	private String name = "文件导出";
	/**
	 * Not copied from the source; it holds this object's own creation time.
	 */
	private Date beginTime = new Date();
	private String  sExportFile = "";
	
	public ControlObject(IExportRequest er){
		this.name = er.getName();
		this.queryID = er.getExportID();
		this.status = er.getStatus();
		this.sExportFile = er.getExportFile();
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

	public String getExportID() {
		return queryID;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void export() {
		
	}

	public String getExportFile() {
		return sExportFile;
	}
}
