package com.velvora.asquery.engine.impl;

import com.velvora.asquery.engine.IExportRequest;

import java.util.Date;

/**
 * Placeholder request that ignores every setter; status -2 marks it apart from the -1 default.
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
		return -2;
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
