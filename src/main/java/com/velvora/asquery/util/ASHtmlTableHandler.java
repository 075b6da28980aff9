/*
 * Renders a list of business objects as one HTML table string. getHtmlText takes the first
 * object's class, resolves the export columns (all attributes when no list or "*" is given), and
 * fills parallel per-column arrays with type, header, format and cell attribute. Per-field
 * overrides come from upper-cased maps filled by the setters, with defaults chosen by type code.
 * It then writes the header, an optional summary row, one row per object and an optional sum row.
 * drawHeader, drawRow and drawSum read the column arrays and counters that getHtmlText sets up, so
 * they only work after that setup in the same call.
 */
package com.velvora.asquery.util;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.awe.util.FormatHelp;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ASHtmlTableHandler {
	/**
	 * getHtmlText calls size() on this list directly, so it has to be set before rendering.
	 */
	private List<BizObject> resultList = null;
	private String summary = null;
	private String tableAttribute = null;
	private String trAttribute = null;
	private boolean includeHeader = true;
	private boolean includeRowNumber = false;
	private boolean includeSum = false;
	private String rowNumberHeader = "No.";
	private String headerAttribute = null;
	private String sumAttribute = null;
	/**
	 * sumFields and exportFields hold the normalized form from prettyFieldsString: upper-cased and
	 * comma-separated with no spaces around commas, or null when blank.
	 */
	private String sumFields = null;
	private String exportFields = null;
	private String htmlTable = null;
	
	/**
	 * These arrays are indexed by export column position, so index i in each refers to
	 * expFields[i].
	 */
	private String[] tdAttrs = null;
	private String[] headers = null;
	private String[] formats = null;
	private boolean[] sumFlags= null;
	private double[] sumValues = null;
	
	private String[] expFields = null;
	private int[] types = null;
	
	
	/**
	 * Header, cell-attribute and format overrides, keyed by upper-cased field name; each map is
	 * created on the first matching setter call and stays null otherwise.
	 */
	private SortedMap<String,String> hMap = null;
	private SortedMap<String,String> tMap = null;
	private SortedMap<String,String> fMap = null;
	/**
	 * Upper-cased names from sumFields, rebuilt at the start of each render that includes sums.
	 */
	private Set<String> sSet = new HashSet<String>();
	private StringBuffer buffer = null;
	/**
	 * 1-based number of the row being drawn; drawRow reads it for the row-number cell.
	 */
	private int rowNumber = 0;
	
	public ASHtmlTableHandler(){
		
	}
	
	public ASHtmlTableHandler(List<BizObject> resultList){
		this.resultList = resultList;
	}
	
	public String getHtmlText() throws JBOException{
		String s = "";
		int i=0;
		// The table always carries a fixed name attribute, and tableAttribute is appended as raw
		// markup.
		this.buffer = new StringBuffer("<table name='myiframe0' ");
		if(tableAttribute != null){
			buffer.append(" ").append(tableAttribute);
		}
		buffer.append(">\n");
		//初始化
		if(resultList.size() != 0){
			//获取管理类
			BizObjectClass c = resultList.get(0).getBizObjectClass();
			
			// With exportFields null or "*", every attribute of the first object's class becomes a
			// column in the order getAttributes returns them.
			if(exportFields == null || exportFields.equals("*")){
				DataElement[] de = c.getAttributes();
				expFields = new String[de.length];
				for(i=0;i<de.length;i++){
					expFields[i] = de[i].getName();
				}
			}else{
				expFields = exportFields.split(",");
			}
			
			formats = new String[expFields.length];
			types = new int[expFields.length];
			tdAttrs = new String[expFields.length];
			for(i=0;i<expFields.length;i++){
				// Every column is checked against the first object's class, and an unknown name
				// throws before any row is drawn.
				DataElement f = c.getAttribute(expFields[i]);
				if(f == null){
					throw new JBOException("无效的输出字段定义："+expFields[i]);
				}
				types[i] = f.getType();
				if(includeHeader){
					// headers is allocated anew on each call, sized to this call's export fields.
					if(i == 0){
						headers = new String[expFields.length];
					}
					// Header precedence is a label from setHeader, then the attribute's own label.
					s = getHeader(expFields[i]);
					if(s == null){
						s = f.getLabel();
					}
					headers[i] = s;
				}
				//获取格式
				s = getFieldFormat(expFields[i]);
				// Format precedence is a per-field format, then the type default; getDefaultFormat
				// returns null for codes other than 1, 2, 4 and 16.
				if(s==null || s.equals("")){
					s = getDefaultFormat(types[i]);
				}
				formats[i] = s;
				//获取td属性
				s = getTdAttribute(expFields[i]);
				if(s==null || s.equals("")){
					s = getDefaultTdAttribute(types[i]);
				}
				tdAttrs[i] = s;
				//获取合计列
				if(includeSum){
					if(i == 0){
						// Sum arrays and sSet are built anew on the first column of each call, so
						// totals and sum fields of an earlier call do not carry over.
						sumFlags= new boolean[expFields.length];
						sumValues = new double[expFields.length];
						sSet.clear();
						if(sumFields != null){
							s = sumFields;
							String[] sa = s.split(",");
							for(int j=0;j<sa.length;j++){
								sSet.add(sa[j].toUpperCase());
							}
						}
					}
					//只对数字类型进行合计
					int t = f.getType();
					// expFields[i] is compared exactly against the upper-cased set, and only type
					// codes 4, 1 and 2 qualify, the same codes that get numeric default formats.
					if(sSet.contains(expFields[i]) && (t == 4 ||
							t == 1 || t == 2)){
						sumFlags[i] = true;
					}
				}
			}
			//输出头
			if(includeHeader){
				drawHeader(buffer);
			}
			//输出summary
			if(!StringX.isEmpty(summary)){
				buffer.append("<tr>");
				buffer.append("<td nowrap align='left' colspan=").append(expFields.length).append("><b>");
				buffer.append("&nbsp;").append(summary);
				buffer.append("</b></td>");
				buffer.append("</tr>\n");
			}
			//输出行
			Iterator<BizObject> iter = resultList.iterator();
			// Reset so numbering restarts at 1 on every call.
			rowNumber = 0;
			while(iter.hasNext()){
				rowNumber++;
				drawRow(buffer, iter.next());
			}
			//输出合计
			if(includeSum){
				drawSum(buffer);
			}
			
		}else{
			//无数据
			buffer.append("<tr>");
			buffer.append("<td nowrap align='center'><b>");
			buffer.append("&nbsp;无查询数据！");
			buffer.append("</b></td>");
			buffer.append("</tr>\n");
		}
		
		buffer.append("</table>\n");
		this.htmlTable = buffer.toString();
		
		return htmlTable;
	}
	
	
	/**
	 * Maps a type code to its default pattern: codes 1 and 2 give "##,##0" (1234567 prints as
	 * 1,234,567), code 4 gives two decimals, code 16 a date pattern, and any other code gives
	 * null.
	 */
	private String getDefaultFormat(int type){
		String fmt = null;
		switch(type){
			case 1:
			case 2:
				fmt = "##,##0";
				break;
			case 4:
				fmt = "##,##0.00";
				break;
			case 16:
				fmt = "yyyy/MM/dd";
				break;
		}
		return fmt;
	}
	/**
	 * Codes 1, 2 and 4 are right-aligned, and 8 and 16 are centered; any other code gets null, and
	 * drawRow then writes a bare <td>.
	 */
	private String getDefaultTdAttribute(int type){
		String ta  = null;
		switch(type){
			case 1:
			case 2:
			case 4:
				ta = "align='right'";
				break;
			case 8:
			case 16:
				ta = "align='center'";
				break;
		}
		return ta;
	}
	
	/**
	 * The headers array is filled in getHtmlText only when includeHeader is set. A null
	 * rowNumberHeader renders as &nbsp;, and header labels are written as given, without escaping.
	 */
	protected void drawHeader(StringBuffer buffer){
		String rnh  = this.getRowNumberHeader();
		buffer.append("<tr");
		if(headerAttribute != null){
			buffer.append(" ").append(headerAttribute);
		}
		buffer.append(">");
		if(this.includeRowNumber){
			buffer.append("<td nowrap align='center'><b>");
			buffer.append(rnh==null?"&nbsp;":rnh);
			buffer.append("</b></td>");
		}
		for(int i=0;i<expFields.length;i++){
			buffer.append("<td nowrap align='center'><b>");
			buffer.append(headers[i]);
			buffer.append("</b></td>");
		}
		buffer.append("</tr>\n");
	}
	
	/**
	 * Sums are added before formatting, so a total includes each row's raw value, not its
	 * displayed, rounded text.
	 */
	protected void drawRow(StringBuffer buffer,BizObject bo) throws JBOException{
		int i;
		DataElement f;
		String s;
		buffer.append("<tr");
		if(this.trAttribute != null){
			buffer.append(" ").append(trAttribute);
		}
		buffer.append(">");
		if(this.includeRowNumber){
			buffer.append("<td nowrap align='center'>");
			buffer.append(this.rowNumber);
			buffer.append("</td>");
		}
		for(i=0;i<expFields.length;i++){
			f = bo.getAttribute(expFields[i]);
			//数值计算
			if(includeSum && sumFlags[i]){
				int t = f.getType();
				if(t == 1 || t == 2 ||
						t == 4){
					sumValues[i] += f.getDouble();
				}
			}
			//格式化输出
			buffer.append("<td");
			buffer.append(tdAttrs[i]==null?"":(" "+tdAttrs[i]));
			buffer.append(">");
			// Empty text becomes &nbsp; so the cell still renders with borders and height.
			s = getFieldText(f,formats[i]);
			if(s==null || s.equals("")){
				s= "&nbsp;";
			}
			buffer.append(s);
			buffer.append("</td>");
		}
		buffer.append("</tr>\n");
	}
	
	/**
	 * Writes the total row with the same column count as the data rows. Runs of non-summed columns
	 * collapse into one blank cell with a colspan. Example with columns A, B, C, D and only C
	 * summed: A and B raise colspan to 2, C writes <td colspan='2'> and then its total, and D
	 * leaves a trailing <td colspan='1'>.
	 */
	protected void drawSum(StringBuffer buffer){
		buffer.append("<tr");
		if(this.sumAttribute != null){
			buffer.append(" ").append(sumAttribute);
		}
		buffer.append(">");
		if(this.includeRowNumber){
			buffer.append("<td nowrap align='center'>");
			buffer.append("<b>合计</b>");
			buffer.append("</td>");
		}
		
		int colspan = 0;
		for(int i=0;i<expFields.length;i++){
			colspan++;
			if(sumFlags[i]){
				//输出合计
				--colspan;
				if(colspan > 0){
					buffer.append("<td colspan='").append(colspan).append("'>&nbsp;</td>");
				}
				buffer.append("<td");
				buffer.append(tdAttrs[i]==null?"":(" "+tdAttrs[i]));
				buffer.append("><b>");
				// Totals always go through formatDouble, including integer columns, using that
				// column's pattern.
				buffer.append(FormatHelp.formatDouble(formats[i], sumValues[i]));
				buffer.append("</b></td>");
				colspan = 0;
			}
		}
		if(colspan > 0){
			buffer.append("<td colspan='").append(colspan).append("'>&nbsp;</td>");
		}
		buffer.append("</tr>\n");
	}
	
	/**
	 * Picks the reader by type code: int or long for codes 1 and 2, date for 16, double for 4.
	 * Formatted numbers and dates are returned as produced, while codes 0, 8 and all others read
	 * the string value and escape it.
	 */
	protected String getFieldText(DataElement f,String format){
		String s = null;
		if(f == null || f.isNull()){
			return "";
		}
		switch(f.getType()){
			case 1 :
				s = FormatHelp.formatLong(format,f.getInt());
				break;
			case 2 :
				s = FormatHelp.formatLong(format,f.getLong());
				break;
			case 16 :
				s = FormatHelp.formatDate(format,f.getDate());
				break;
			case 4 :
				s = FormatHelp.formatDouble(format,f.getDouble());
				break;
			case 0:
			case 8:
				s = escapeHtml(f.getString());
				break;
			default:
				s = escapeHtml(f.getString());
				break;
		}
		return s;
	}
	
	/**
	 * Replaces the five HTML-significant characters with entities, so a<b becomes a&lt;b; null
	 * passes through as null.
	 */
	private static String escapeHtml(String text){
		if(text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Upper-cases the field name before lookup, so the caller's case does not matter; returns null
	 * when no map or no entry exists.
	 */
	public final String getHeader(String field){
		if( hMap == null){
			return null;
		}
		return hMap.get(field.toUpperCase());
	}

	/**
	 * Handles only text that starts with "{". Each element from StringX.parseArray is split at its
	 * first comma into a field name and a label, both trimmed, and elements with no comma or an
	 * empty side are skipped. Any other text is ignored without error.
	 */
	public final void setHeaders(String headers){
		if(headers == null) return;
		String mm = headers.trim();
		if(mm.startsWith("{")){
			//绑定数组
			String[] ms = StringX.parseArray(mm);
			for(int i=0;i<ms.length;i++){
				int p = ms[i].indexOf(',');
				if(p != -1){
					String pn = ms[i].substring(0,p).replaceAll("(?:^\\s+)|(?:\\s+$)","");
					String pv = ms[i].substring(p+1).replaceAll("(?:^\\s+)|(?:\\s+$)","");
					if(!pn.equals("") && !pv.equals("")){
						setHeader(pn,pv);
					}
				}
			}
		}else{
			//参数
			//暂时不支持
		}
	}

	public final boolean isIncludeHeader() {
		return includeHeader;
	}

	public final void setIncludeHeader(boolean includeHeader) {
		this.includeHeader = includeHeader;
	}

	public final boolean isIncludeRowNumber() {
		return includeRowNumber;
	}

	public final void setIncludeRowNumber(boolean includeRowNumber) {
		this.includeRowNumber = includeRowNumber;
	}

	public final String getSumFields() {
		return sumFields;
	}

	/**
	 * Stored normalized, so " a , b " becomes "A,B"; getHtmlText splits on commas.
	 */
	public final void setSumFields(String sumFields) {
		this.sumFields = prettyFieldsString(sumFields,true);
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public final String getTableAttribute() {
		return tableAttribute;
	}

	public final void setTableAttribute(String tableAttribute) {
		this.tableAttribute = tableAttribute;
	}

	public final String getTdAttribute(String field) {
		if(tMap == null){
			return null;
		}
		return tMap.get(field.toUpperCase());
	}

	/**
	 * Same element parsing as setHeaders, storing cell attributes through setTdAttribute.
	 */
	public final void setTdAttributes(String tdsAttribute) {
		if(tdsAttribute == null) return;
		String mm = tdsAttribute.trim();
		if(mm.startsWith("{")){
			//绑定数组
			String[] ms = StringX.parseArray(mm);
			for(int i=0;i<ms.length;i++){
				int p = ms[i].indexOf(',');
				if(p != -1){
					String pn = ms[i].substring(0,p).replaceAll("(?:^\\s+)|(?:\\s+$)","");
					String pv = ms[i].substring(p+1).replaceAll("(?:^\\s+)|(?:\\s+$)","");
					if(!pn.equals("") && !pv.equals("")){
						setTdAttribute(pn,pv);
					}
				}
			}
		}else{
			//参数
			//暂时不支持
		}
	}
	

	public final String getTrAttribute() {
		return trAttribute;
	}

	public final void setTrAttribute(String trAttribute) {
		this.trAttribute = trAttribute;
	}

	public final String getFieldFormat(String field) {
		if(fMap == null){
			return null;
		}
		return fMap.get(field.toUpperCase());
	}

	/**
	 * Same element parsing as setHeaders, handing each pair to the two-argument overload.
	 */
	public final void setFieldFormat(String fieldFormats) {
		if(fieldFormats == null) return ;
		String mm = fieldFormats.trim();
		if(mm.startsWith("{")){
			//绑定数组
			String[] ms = StringX.parseArray(mm);
			for(int i=0;i<ms.length;i++){
				int p = ms[i].indexOf(',');
				if(p != -1){
					String pn = ms[i].substring(0,p).replaceAll("(?:^\\s+)|(?:\\s+$)","");
					String pv = ms[i].substring(p+1).replaceAll("(?:^\\s+)|(?:\\s+$)","");
					if(!pn.equals("") && !pv.equals("")){
						setFieldFormat(pn,pv);
					}
				}
			}
		}else{
			//参数
			//暂时不支持
		}
	}
	

	public final String getExportFields() {
		return exportFields;
	}

	/**
	 * Stored normalized and upper-cased; "*" passes through unchanged and still selects all
	 * attributes.
	 */
	public final void setExportFields(String exportFields) {
		this.exportFields = prettyFieldsString(exportFields,true);
	}

	/**
	 * A later call for the same name, in any case, replaces the earlier label, since keys are
	 * upper-cased.
	 */
	public void setHeader(String fieldName,String headerLabel){
		if(hMap == null){
			hMap = new TreeMap<String,String>();
		}
		hMap.put(fieldName.toUpperCase(), headerLabel);
	}
	public void setFieldFormat(String fieldName,String format){
		if(fMap == null){
			fMap = new TreeMap<String,String>();
		}
		fMap.put(fieldName.toUpperCase(), format);
	}
	public void setTdAttribute(String fieldName,String tdAttribute){
		if(tMap == null){
			tMap = new TreeMap<String,String>();
		}
		tMap.put(fieldName.toUpperCase(), tdAttribute);
	}

	
	/**
	 * Collapses whitespace runs, removes spaces around commas, then trims. Example: " a , b  c ,d
	 * " becomes " a,b c,d " and then "A,B C,D" when toUpper is set. Blank or all-space input gives
	 * null.
	 */
	private String prettyFieldsString(String fdl,boolean toUpper){
		if(fdl == null) return null;
		String s = fdl.replaceAll("[\\s]+", " ");
		s = s.replaceAll("[\\s]*,[\\s]*", ",");
		s = s.trim();
		return s.equals("") ? null : ( toUpper? s.toUpperCase() : s);
	}
	public final String getRowNumberHeader() {
		return rowNumberHeader;
	}

	public final void setRowNumberHeader(String rowNumberHeader) {
		this.rowNumberHeader = rowNumberHeader;
	}

	public final String getHeaderAttribute() {
		return headerAttribute;
	}

	public final void setHeaderAttribute(String headerAttribute) {
		this.headerAttribute = headerAttribute;
	}

	public final String getSumAttribute() {
		return sumAttribute;
	}

	public final void setSumAttribute(String sumAttribute) {
		this.sumAttribute = sumAttribute;
	}

	public final boolean isIncludeSum() {
		return includeSum;
	}

	public final void setIncludeSum(boolean includeSum) {
		this.includeSum = includeSum;
	}
	public void setResultList(List<BizObject> resultList) {
		this.resultList = resultList;
	}

	public List<BizObject> getResultList() {
		return resultList;
	}

}
