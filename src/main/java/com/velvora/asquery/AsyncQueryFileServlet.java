/*
 * Maps a download number to a file path for the FileViewServlet base class. The file is served
 * with a fixed Excel content type. The path comes from the AWE_QUERY_USER row that matches both
 * the serial number and the current user, as FILEPATH + "/" + FILENAME.
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.sql.tools.SqlUtil;
import com.velvora.awe.Configure;
import com.velvora.awe.common.FileViewServlet;

import java.sql.SQLException;

public class AsyncQueryFileServlet extends FileViewServlet {
	private static final long serialVersionUID = 1L;
	@Override
	protected String getFileName(String fileno) {
		String fileName = "";
		try{
			// Only a file of the current user's own query is sent.
			String userID = OperationContext.currentContext().getUserId();
			// Both parameters are bound, so a serial number that belongs to another user finds no
			// row.
			DataElementSet de = SqlUtil.getResult(Configure.getDefaultDataSource(), "select * from AWE_QUERY_USER where SerialNo=:SerialNo and UserID=:UserID",
					new DataElement[]{DataElement.valueOf("SerialNo", fileno), DataElement.valueOf("UserID", userID)}).getResult();
			// No matching row, an SQL error or a failed context lookup each give an empty name.
			fileName = (de != null)?de.getString("FILEPATH")+"/"+de.getString("FILENAME"):"";
		}catch(SQLException | AREException e){
			ARE.getLog(this.getClass()).debug("AsyncQueryFileServlet getFilename error:"+e.toString());
			fileName = "";
		}
		return fileName;
	}

	@Override
	protected String getFileContentType(String fileno,
			String defaultContentType) {
		// fileno and the default type are ignored.
		return "application/vnd.ms-excel";
	}
}
