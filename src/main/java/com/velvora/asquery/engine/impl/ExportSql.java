/*
 * Streams the result of a JBO query into a spreadsheet file, one row at a time. export() waits
 * five seconds, then resolves the selected attributes and their ActualName hints. It writes a
 * header row and one numbered row per business object through ExcelStreamExport, then marks the
 * export finished for the user. Column formats and missing headers come from the first row's
 * attribute types and labels.
 */
package com.velvora.asquery.engine.impl;

import com.velvora.are.ARE;
import com.velvora.are.jbo.AttributeUIHints;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.ql.Element;
import com.velvora.are.jbo.ql.JBOAttribute;
import com.velvora.are.jbo.ql.Parser;
import com.velvora.are.jbo.util.BizObjectIterator;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.util.StringFunction;
import com.velvora.asquery.FunctionReflectData;
import com.velvora.asquery.comp.QueryResultComp;
import com.velvora.awe.export.datagenerators.stream.ExcelStreamExport;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportSql extends AbstractExport{
	private static final long serialVersionUID = 1L;
	String jboclazz = null; 
	String sql = null;
	String userID = null;
	
	protected String[] headers;
	protected String[] formats;
	/**
	 * Holds only the current row: it is cleared before each object, so each convertData call gets
	 * exactly one row.
	 */
	protected List<String[]> datas = new ArrayList<String[]>();
	
	public ExportSql(){
		
	}
	
	public ExportSql(String jboclazz,String sql,String userID){
		this.jboclazz = jboclazz;
		this.sql = sql;
		this.userID = userID;
	}
	
	public void export() {
		try{
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				ARE.getLog(ExportSql.class).error("The thread is interrupted!", e);
			}
			
			String sFileName = getExportFile();
			// Opened in append mode, so bytes are written after any existing content of the file.
			try(FileOutputStream fileOut = new FileOutputStream(sFileName,true)){
				ARE.getLog(ExportSql.class).info("ExportSQL["+sql+"] is start!");
				ExcelStreamExport exporttype = new ExcelStreamExport();
				List<JBOAttribute> selectattrs = getSelectAttrs(jboclazz, sql); 
				Map<String, String> selectAttrHintMap = getSelectAttrHintMap(selectattrs); //获取导出字段别名
				// One extra leading column holds the 1-based row number, with text format "@".
				headers = new String[selectattrs.size()+ 1];
				formats = new String[headers.length];
				headers[0] = "序号";formats[0] = "@";
				for(int i=0;i < selectattrs.size();i++){
					headers[i+1] = selectattrs.get(i).getLabel();
				}
				BizObject bo = null;
				
				BizObjectIterator br = new BizObjectIterator(JBOFactory.createBizObjectQuery(jboclazz, sql));
				Object exportdata= null;
				String[] data = null;
				String sValue = "";
				String attrName = "";
				JBOAttribute attr = null;
				int i=0;
				while((bo = br.next()) !=null){
					sValue = "";
					datas.clear();
					data = new String[selectattrs.size()+ 1];
					data[0] = i + 1 +"";
					for(int ix=0;ix < selectattrs.size();ix++){
						attr = selectattrs.get(ix);
						attrName = attr.getName();
						
						if(bo.getAttribute(attrName).isNull())
							sValue = "";
						sValue = bo.getAttribute(attrName).getString();
						
						if(sValue != null){
							//对特殊字符(\、\r、\n、")) 进行替换
							sValue = StringX.trimEnd(sValue);
							sValue = StringFunction.replace(sValue, "\\", "\\\\");
							sValue = StringFunction.replace(sValue, "\\\\r\\\\n", "\\r\\n");
							sValue = StringFunction.replace(sValue, "\"", "\\\"");
						}
						
						// Formats and fallback labels are taken from the first object only, then
						// applied to every row.
						if(i==0){
							formats[ix+1] = getColumnFormats(bo.getAttribute(attrName));
							if(headers[ix+1] == null){
								headers[ix+1] = bo.getAttribute(attrName).getLabel();
							}
						}
						
						//对虚拟字段取值处理
						if(!StringX.isEmpty(selectAttrHintMap.get(attrName)))
							sValue = FunctionReflectData.getVirtualFieldValue(bo, selectAttrHintMap.get(attrName));
						
						// For attributes with an ActualName hint, sValue was just replaced by the
						// virtual-field value, which skips the escaping above.
						data[ix+1] = sValue;
					}
					
					if(i==0){
						exporttype.setColumFormat(formats);
					}
					
					datas.add(data);
					if(i==0){
						// Headers are passed only with the first row; later calls pass null, so
						// the header is written once.
						exportdata = exporttype.convertData(headers, datas);
					}else{
						exportdata = exporttype.convertData(null, datas);
					}
					
					// The row index tells the exporter where this row goes before it is written
					// straight to the stream.
					exporttype.setRowLine(i);
					exporttype.export(fileOut, exportdata);
					exportdata = null;
					i++;
				}
				// The status change runs only if every row was written; any exception is logged
				// and skips it.
				exporttype.finishAppend(fileOut);
				QueryResultComp.changeStatus(userID, getExportID());
			} catch (JBOException e) {
				ARE.getLog(ExportSql.class).error("ExportSql jbo query error!", e);
			}catch (Exception e){
				ARE.getLog(ExportSql.class).error("ExportSql export error!", e);
			}
		}finally{
			
		}
		
	}
	
	/**
	 * 按字段类型获取导出列格式
	 */
	protected String getColumnFormats(DataElement element){
		String format = "";
		// Maps the attribute's type code to a cell format. For code 4 with scale 2, the loop
		// builds "00", giving "#,##0.00"; scale 0 gives "#,##0". Unlisted codes fall back to text
		// "@".
		if(element.getType() == 0){
			format = "@";
		}else if(element.getType() == 16){
			format = "yyyy/MM/dd";
		}else if(element.getType() == 1 || element.getType() == 2){
			format = "#,##0";
		}else if(element.getType() == 4){
			int iDot = element.getScale(); 
			String sDotCheck = ""; 
			for(int ii=0;ii<iDot;ii++)
			{ 
				sDotCheck += "0"; 
			} 
			if(sDotCheck.length()>0)
			{ 
				format = "#,##0." + sDotCheck;
			}else
				format = "#,##0"; 
		}else{
			format = "@"; 
		}
		return format;
	}
	
	//获取JBO查询的字段,别名映射
	public static Map<String, String> getSelectAttrHintMap(String jboclazz,String ql) throws JBOException
	{
		return getSelectAttrHintMap(getSelectAttrs(jboclazz, ql));
	}
	
	//获取JBO查询的字段,别名映射
	public static Map<String,String> getSelectAttrHintMap(List<JBOAttribute> selectattrs) throws JBOException
	{
		// Keeps the query's attribute order. Only attributes with a non-empty ActualName hint are
		// added, keyed by attribute name.
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		for (JBOAttribute attr : selectattrs) 
		{
			String attrClazz = attr.getJboClass().getName();
			String attrName = attr.getName();
			BizObjectClass bizObjectClass = JBOFactory.getBizObjectClass(attrClazz);
			DataElement element = bizObjectClass.getAttribute(attrName);
			// The hint is read from the class the attribute belongs to, not from a class passed
			// in.
			AttributeUIHints h = bizObjectClass.getAttributeUIHint(element.getName());
			String ActualNameSource = h.getCustomerHint("ActualName")==null?"":h.getCustomerHint("ActualName");
			if(!StringX.isEmpty(ActualNameSource)){
				attrs.put(attrName, ActualNameSource);
				ARE.getLog(ExportSql.class).debug("className="+attrClazz+",attrName="+attr.getName()+",actualName="+ActualNameSource);
			}
		}
		return attrs;
	}

	//获取JBO查询的字段
	public static List<JBOAttribute> getSelectAttrs(String jboclazz,String ql) throws JBOException
	{
		List<JBOAttribute> attrs = new ArrayList<JBOAttribute>();
		Parser p = Parser.parseQuery(JBOFactory.getBizObjectClass(jboclazz), ql);
		Element[] elementSequence = p.getElementSequence();
		for (int i = 0; i < elementSequence.length; i++)
		{
			Element qe = elementSequence[i];
			// Only elements of type code 5 are taken as attributes. Collection stops at the first
			// one whose usedIn is not 0, so no attribute after it is included.
			if (qe.getType() == 5)
			{
				JBOAttribute attr = (JBOAttribute) qe;
				if (attr.getUsedIn() != 0)
					break;
				else
					attrs.add(attr);
			}
		}
		return attrs;
	}
	
}
