package com.velvora.asquery.engine.impl;

import com.velvora.asquery.engine.IExportRequest;

import java.util.Date;

/**
 * Placeholder request that ignores every setter; STATUS_EMPTY marks it apart from the
 * STATUS_NOT_EXISTS default.
 */
public class EmptyExport implements IExportRequest {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return "";
	}
	
	public void setName(String name) {
		
	}
	
	public void setStatus(int status) {
		
	}
	
	public int getStatus() {
		return STATUS_EMPTY;
	}
	
	public String getExportID() {
		return "";
	}
	
	/**
	 * Callers must handle a null begin time.
	 */
	public Date getBeginTime() {
		return null;
	}
	
	public void export() {
		
	}

	public String getExportFile() {
		return "";
	}

}
