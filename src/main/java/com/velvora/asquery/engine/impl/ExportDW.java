/*
 * Renders a data window through the given transaction and reports the string that genHTMLAllEx
 * returns as its export file, in place of the base class path.
 */
package com.velvora.asquery.engine.impl;

import com.velvora.are.ARE;
import com.velvora.awe.util.Transaction;
import com.velvora.web.dw.ASDataWindow;

public class ExportDW  extends AbstractExport{
	private static final long serialVersionUID = 1L;

	ASDataWindow dw = null;
	Transaction Sqlca = null;
	String sURLName = "";
	
	public ExportDW(){
	
	}
	
	public ExportDW(Transaction Sqlca,ASDataWindow dw){
		this.dw = dw;
		this.Sqlca = Sqlca;
	}
	
	public void export(){
		try {
			this.sURLName = dw.genHTMLAllEx(Sqlca,null,"",65535);			
		} catch (Exception e) {
			ARE.getLog(ExportDW.class).error("ExportDW do export error!", e);
		}
	}

	public String getExportFile() {
		return sURLName;
	}
}
