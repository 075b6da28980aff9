/*
 * Builds column metadata and HTML search-form fragments for a business object class and the
 * classes related to it. The constructor walks the query class under alias "O" and then each
 * related class from JBORelatedClassCache, turning every attribute into a 12-slot string array
 * kept in the all, filter and visible lists. getConditionHtml renders one class's filter-suitable
 * attributes as a collapsible table, laid out on a six-unit row grid. getColumnConditionString and
 * getCondition supply each attribute's input controls and operator select. The lookup methods read
 * back only from the all-columns list, so they see classes added in the constructor and not taken
 * out by removeColumnList.
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.jbo.AttributeUIHints;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.asquery.model.JBORelatedClass;
import com.velvora.awe.ui.util.CodeSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ASQuery implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String queryClass;
	/**
	 * Never null once the constructor ends; getConditionHtml scans it to find the alias of a
	 * related class.
	 */
	private List<JBORelatedClass> relatedClassList = null;
	
	/**
	 * Each entry holds, by index: 0 class alias, 1 class label, 2 class name, 3 attribute name, 4
	 * attribute alias, 5 attribute label, 6 Number/Date/String, 7 full name with optional " as "
	 * alias, 8 alias.attribute, 9 code table, 10 ActualName hint, 11 the class name passed in.
	 */
	private List<String[]> allColumnsList = 
		new ArrayList<String[]>();
	private List<String[]> filterColumnsList = 
		new ArrayList<String[]>();
	private List<String[]> visibleColumnsList = 
		new ArrayList<String[]>();
	
	/**
	 * The getters hand out the live lists, so a caller's changes also change what the lookup
	 * methods find.
	 */
	public List<String[]> getAllColumnsList() {
		return allColumnsList;
	}
	
	public List<String[]> getFilterColumnsList() {
		return filterColumnsList;
	}

	public List<String[]> getVisibleColumnsList() {
		return visibleColumnsList;
	}
	
	/**
	 * queryClass is assigned before any addColumnList call because addColumnList compares against
	 * it. A null cache result becomes an empty list so later loops over relatedClassList need no
	 * null check.
	 */
	public ASQuery(String queryClass)
	{		
		this.queryClass = queryClass;
		addColumnList(queryClass, "O");
		
		JBORelatedClassCache jboRelatedClass = new JBORelatedClassCache();
		relatedClassList = jboRelatedClass.getCacheMap(queryClass); 
		if (relatedClassList == null) {
			relatedClassList = new ArrayList<JBORelatedClass>();
		}
		for (JBORelatedClass cr : relatedClassList) {
			// A related class with a null alias falls back to its class name inside addColumnList.
			addColumnList(cr.getAbsoluteName(), cr.getAlias());
		}
	}
	
	/**
	 * A JBOException raised anywhere in the loop is logged at debug level and ends the method;
	 * columns already added stay in the lists.
	 */
	private void addColumnList(String jboClass, String jboClassAlias) {
		try {
			BizObjectClass bizObjectClass = JBOFactory.getBizObjectClass(jboClass);	
			if (jboClassAlias == null) {
				// With no alias, the query class is still labelled "O" and any other class uses
				// its own name.
				jboClassAlias = jboClass.equals(queryClass) ? "O" : bizObjectClass.getName();
			}
			String relaObjCaption = bizObjectClass.getLabel();
			String relaObjName    = bizObjectClass.getName();
			for (int j=0;j<bizObjectClass.getAttributes().length;j++)
			{
				DataElement de = bizObjectClass.getAttributes()[j];
				String attrName = de.getName();
				String attrAlias = "";
				String attrLabel = de.getLabel();
				String attrType = "String";
				// 类型1、2、4为数值，16为日期
				if (de.getType() == 1 
					|| de.getType() == 2 
					|| de.getType() == 4){
					attrType = "Number";
				} else if (de.getType() == 16) {
					attrType = "Date";
				}
				String attrCode = "";
				AttributeUIHints uiHints = bizObjectClass.getAttributeUIHint(de.getName());
				String hCodeTable = uiHints.getCodeTable();
				if (uiHints.getValueCharacter() == 1 //代码项定义
					&& !StringX.isEmpty(hCodeTable)) {
					attrCode = hCodeTable;
				}
				String actualName = (uiHints.getCustomerHint("ActualName") == null 
						? "" : uiHints.getCustomerHint("ActualName"));//添加actualName属性 
				String attrFullName = jboClassAlias + "." + attrName;
				String attrFullNameAlias = null;
				
				// attrAlias is the empty string here, so slots 7 and 8 end up equal. For example,
				// alias "O" and attribute CUSTOMERID put "O.CUSTOMERID" in both.
				if (attrAlias.length()>0) {
					attrFullNameAlias = attrFullName + " as " + attrAlias;
				} else {
					attrFullNameAlias = attrFullName;
				}

				String[] as = new String[12];
				as[0] = jboClassAlias;//关联类别的别名
				as[1] = relaObjCaption;//关联类别标签
				as[2] = relaObjName;//关联类别名称
				as[3] = attrName;//属性的名称
				as[4] = attrAlias;//属性的别名
				as[5] = attrLabel;//属性的标签
				
				as[6] = attrType;//属性的类型
				as[7] = attrFullNameAlias;

				as[8] = attrFullName;//完整的属性名称
				as[9] = attrCode;
				as[10] = actualName;
				as[11] = jboClass;

				// Every attribute enters the all list. It enters the filter list only when its UI
				// hints mark it filter-suitable, and the visible list unless its "visible" hint is
				// exactly "false".
				if (!allColumnsList.contains(as))
					allColumnsList.add(as);		
				if (uiHints.isFilterSuitable() && !filterColumnsList.contains(as))
					filterColumnsList.add(as);
				if (!"false".equals(uiHints.getCustomerHint("visible")) 
					&& visibleColumnsList.indexOf(as)<0)
					visibleColumnsList.add(as);
			}
		} catch (JBOException e) {
			ARE.getLog(getClass()).debug("ASQuery addColumnList, get JBO attribute error!"+e);
		}
	}
	
	/**
	 * Matches on slot 2, the class name and not the alias, and clears only allColumnsList; the
	 * filter and visible lists keep that class's columns.
	 */
	public void removeColumnList(String jboClass)
	{
		try {
			BizObjectClass bizObjectClass = JBOFactory.getBizObjectClass(jboClass);	
			String relaObjName = bizObjectClass.getName();
			int size = allColumnsList.size();
			// Matches are gathered first and removed afterwards, so the indexed scan never runs
			// over a list that is shrinking.
			List<String[]> delList = new ArrayList<String[]>();
			for (int i = 0; i < size; i++) {
				if (allColumnsList.get(i)[2].equals(relaObjName)) {
					delList.add(allColumnsList.get(i));
				}
			}
			for (String[] col : delList) {
				allColumnsList.remove(col);
			}
		} catch (JBOException e) {
			ARE.getLog(getClass()).debug("ASQuery removeColumnList error!"+e);
		}
	}
	
	/**
	 * 获得多条件搜索条件界面字符串
	 */
	public String getConditionString()
	{
		return getConditionHtml(queryClass);
	}
	
	public String getConditionHtml(String jboClass)
	{
		return getConditionHtml(jboClass, null);
	}
	public String getConditionHtml(String jboClass, String filterCols)
	{
		return getConditionHtml(jboClass, filterCols, null);
	}
	/**
	 * Any non-empty style argument hides the row; its text is discarded in favour of display:none.
	 */
	public String getConditionHtml(String jboClass, String filterCols, String style)
	{
		if (StringX.isEmpty(style)) {
			style = "";
		} else {
			style = "style='display:none;'";
		}
		StringBuffer sb = new StringBuffer();
		// A fresh random id per call, with the "C" prefix and no hyphens, keeps the Tab, Tab1-3
		// and Content element ids unique when several blocks share a page.
		String conditionClientID = "C"+UUID.randomUUID().toString().replace("-", "");
		// 用于记录TR标记内剩余单元格数量，以此来判断是否需要单独新起一行。
		int j = 0;
		// 最大显示单元数及单元常用宽度。
		int iTotalColumns = 6, iDefaultColspan = 3, iDefaultColspanForLongType = 3;
		String defaultPosition = "FREE";
		try {
			BizObjectClass bizObjectClass = JBOFactory.getBizObjectClass(jboClass);
			String caption = bizObjectClass.getLabel();
			String relaObjAlias = "";
			// A class that is neither the query class nor in the related list keeps an empty
			// alias, so its inputs are named like ".CUSTOMERID".
			for (JBORelatedClass cr : relatedClassList) {
				if (cr.getAbsoluteName().equals(jboClass)) {
					relaObjAlias = cr.getAlias();
					break;
				}
			}
			sb.append("<tr class='ConditonTR' id='" + bizObjectClass.getName() + "' " + style + " bordercolor='#CCCCCC'><td colspan='2'>");
			sb.append("<table border=0 cellPadding=0 cellSpacing=0 style='cursor: pointer;' width='100%'>\r");
			sb.append("<tbody>");
			sb.append("<tr class='ConditionMapTR' id=" + conditionClientID + "Tab valign=middle height='20'>");
			sb.append("<td align=right valign='middle'><span id=" + conditionClientID + "Tab3 onclick=\"showHideContent(event,'" + conditionClientID + "');\" class='ConditionMapSpan'></span></td>\r");
			sb.append("<td align=left width='100%' valign='middle' onclick=\"document.getElementById('" + conditionClientID + "Tab3').click();\">");
			sb.append("<font color=#000000 id=" + conditionClientID + "Tab2 >&nbsp;" + caption + "</font>\r");// CaptionHtml
			// The query class always renders under "O", matching the alias used in the
			// constructor, and only its block gets the button that calls addRelatedClass.
			if (queryClass.equals(jboClass)) {
				relaObjAlias = "O";
				sb.append("&nbsp;&nbsp;<input type=\"button\" id=\"addRela\" value=\"修改查询条件\"  title=\"修改查询条件\" onclick=\"addRelatedClass('" + jboClass + "');stopEvent(event);\" style=\"width:100px;height:auto;\">");
			}
			sb.append("</td>\r");
			sb.append("<td align=right valign='top'><img alt='' border=0 id=" + conditionClientID + "Tab1 width='0' height='0'></td>\r");
			sb.append("</tr></tbody></table>");
			sb.append("<div id=" + conditionClientID + "Content class='ConditionDiv'>\r");
			sb.append("<table class='ConditionTable' align='left' cellspacing='1' cellpadding='0' border='1' bordercolor='#F5F5F5'>\r");
			for (int k1=0;k1<bizObjectClass.getAttributes().length;k1++)
			{
				DataElement de = bizObjectClass.getAttributes()[k1];
				// Wrapping both strings in commas makes this an exact-name test. With filterCols
				// "A,BC" the text ",A,BC," contains ",BC," but not ",B,". A null filterCols keeps
				// every attribute.
				if(filterCols != null && 
						!("," + filterCols + ",").contains("," + de.getName() + ",")) {
					continue;
				}
				if (de == null) {
					continue;
				}
				AttributeUIHints uihints = bizObjectClass.getAttributeUIHint(de.getName());                 
				if (!uihints.isFilterSuitable()) {
					continue;
				}
				String sMandatorySignal = (uihints.isRequired() ? " &nbsp;<font color=red>*</font> " : "");
				String colspan = uihints.getCustomerHint("colspan");
				String position = uihints.getCustomerHint("position");
				byte dataType = de.getType();
				String header = de.getLabel();
				int k;
				if(StringX.isEmpty(colspan)){
					if(dataType == 1 || dataType == 2 || dataType == 4 || dataType == 16)
						colspan = iDefaultColspanForLongType+"";
					else
						//其余类型占3格
						colspan = iDefaultColspan+"";
				}
				
				// A colspan hint that is not numeric throws NumberFormatException; the catch below
				// ends rendering and returns the HTML built so far.
				k = Integer.valueOf(colspan);
				
				position = StringX.isEmpty(position) ? defaultPosition : position;
				// j counts grid units left in the open row. Example: j=0, first attribute with k=3
				// opens a row, so j becomes 6, then 3 after it. The next k=3 is not greater than
				// 3, so it shares the row and j drops to 0. NEWROW or FULLROW always starts a new
				// row, padding any units that remain.
				if (position.equalsIgnoreCase("NEWROW") || position.equalsIgnoreCase("FULLROW") || k > j) {
					if (j > 0) {
						sb.append("<td colspan='" + j + "'>&nbsp;</td></tr>\r");
					}
					j = iTotalColumns;
					sb.append("<tr>");
				}
				sb.append("<td colpsan=1 nowrap><span>&nbsp;" + header + sMandatorySignal + "</span></td>");
				sb.append("<td colpsan=1 style='width:90px;white-space: nowrap;'><span>&nbsp;" + getCondition(relaObjAlias + "." + de.getName(), de.getType()) + "</span></td>");
				
				// A FULLROW input spans iTotalColumns*2-2 = 10 columns, and j=0 forces the
				// following attribute onto a new row.
				if (position.equalsIgnoreCase("FULLROW")) {
					sb.append("<td colspan='" + (iTotalColumns * 2 - 2) + "' nowrap>");
					j = 0;
				} else {
					sb.append("<td colspan='" + (k - 1) + "' nowrap>");
					j -= k;
				}
				sb.append(getColumnConditionString(de, uihints, relaObjAlias));
				sb.append("</td>");
			}
			sb.append("</table></div></td></tr>");
		} catch (JBOException  | NumberFormatException e) {
			ARE.getLog(getClass()).debug("getConditionHtml error:"+e);
		}
		return sb.toString();
	}
	
	/**
	 * Data type 0 gives a text box, a code picker or checkboxes; types 1, 2 and 4 give a numeric
	 * range; type 16 gives a date range, a month range or a single date. Any other type returns an
	 * empty string. Each submitted name encodes "alias.column;type;Where;operator".
	 */
	private String getColumnConditionString(DataElement de, AttributeUIHints uihints, String relaObjAlias) {
		byte dataType = de.getType();
		String colName = de.getName();
		String header = de.getLabel();
		StringBuffer sb = new StringBuffer();
		String usage = "Where";	//多条件都是where关联，所以条件中只有usage=Where
		String inputID = relaObjAlias + "." + colName;
		String inputName = relaObjAlias + "." + colName;
		// Non-empty only for required attributes; the text is appended as-is inside each input
		// tag.
		String isRequired = uihints.isRequired() ? "required msg="+header+"不能为空！" : "";
		if (dataType == 0) {
			if (uihints.getValueCharacter() == 1
					&& ! StringX.isEmpty(uihints.getCodeTable())) {
				if("checkbox".equalsIgnoreCase(uihints.getCustomerHint("inputType"))){
					String[] sCodeArray = null;
					// The code table string must parse into at least a type and a source.
					// "datasource" maps to JBO, "CodeTable" stays, and anything else is read as
					// Code.
					String[] sCodeTableArray = StringX.parseArray(uihints.getCodeTable());
					String codeTableType = sCodeTableArray[0];
					String codeTableSource = sCodeTableArray[1];
					if("datasource".equalsIgnoreCase(codeTableType)) {
						codeTableType = "JBO";
					} else if("CodeTable".equalsIgnoreCase(codeTableType)) {
						codeTableType = "CodeTable";
					} else {
						codeTableType = "Code";
					}
					try{
						sCodeArray = CodeSupport.getCodes(codeTableSource, codeTableType);
						// getCodes returns value/label pairs laid flat. The i+1 bound drops an
						// unpaired last element, so a length of 5 yields pairs at 0 and 2.
						for(int i=0;i+1<sCodeArray.length;i+=2){
							sb.append("<label style='cursor:pointer;' for='NOTCONDITION_"+inputName+"_"+i+"' nowrap>");
							sb.append("<input type='checkbox' style='height: 13px;margin: 3px 3px 3px 4px;' ");
							sb.append("id='NOTCONDITION_" + inputID + "_" + i + "' name='NOTCONDITION_"
								+ relaObjAlias + "_" + colName + "' value='" + sCodeArray[i] + "' ");

							sb.append("onclick='var checkedbox = [];$(\"input:checkbox[name=NOTCONDITION_" + relaObjAlias + "_" + colName
								+ "]:checked\").each(function(){checkedbox.push($(this).val());});document.getElementById(\"" + inputID + "\").value=checkedbox.join(\"@\"); ' >");
							sb.append(sCodeArray[i+1]+"</label>");
						}
					} catch(Exception e) {
						ARE.getLog(getClass()).debug("getCheckbox Options error:"+e.toString());
					}
				} else {
					sb.append("<input class='platinputbox' type='text' readonly=true style='cursor: pointer;' id='NOTCONDITION_"+inputName+"' name='NOTCONDITION_"+inputName+"'");
					sb.append(" onclick=\"ShowSelect('" + inputName + "','"
						+ colName + "')\" " + isRequired + ">");
				}
				// The visible controls carry the NOTCONDITION_ prefix, so only this hidden field
				// holds the value under the plain alias.column name.
				sb.append("<input type='hidden' id='"+inputID+"' name='"+inputName+"' value=''>");
			} else {
				inputName = inputName + ";String;" + usage + ";like";
				//'用于标识输入的属性为JBO的哪个关联类,拼写规则：关联类的名称;产生条件的关联类的类型；
				//'条件用途(这种条件是用于过了还是查询)；条件类型（如等于、大于等）
				sb.append("<input class='platinputbox' type='text' id='"+inputID+"' name='"+inputName+"' "+isRequired+"> ");
			}
		}else if(dataType == 1 || dataType == 2 || dataType == 4 ) {

			// For "O.BALANCE" this gives ids O.BALANCE-Start and O.BALANCE-End, names
			// "O.BALANCE;Number;Where;>=" and "…;<=", and a span with id O_BALANCE_span around the
			// separator and the end box.
			String rangeStartID = inputID + "-Start";
			String rangeEndID = inputID + "-End";
			String rangeStartName = inputName + ";Number;" + usage + ";>=";
			String rangeEndName = inputName + ";Number;" + usage + ";<=";
			sb.append("<input class='platinputbox' type='text' id='" + rangeStartID + "' name='" + rangeStartName + "' " + isRequired + "> <span id='"
					+ inputID.replace(".", "_") + "_span' >至 ");
			sb.append("<input class='platinputbox' type='text' id='" + rangeEndID + "' name='" + rangeEndName + "' " + isRequired + "> </span>");
			
		}else if(dataType == 16){
			String rangeStartID = inputID + "-Start";
			String rangeEndID = inputID + "-End";
			String rangeStartName = inputName + ";Date;" + usage + ";>=";
			String rangeEndName = inputName + ";Date;" + usage + ";<=";
			
			if("MONTH".equalsIgnoreCase(uihints.getCustomerHint("filterType"))){
				//月份查询使用 yyyy/MM 格式
				sb.append("<input class='platinputbox' type='text' readonly style='cursor: pointer;' " + isRequired + " onclick=\"AsDialog.OpenCalender(this, 'yyyy/MM');\" id='" + rangeStartID + "' name='" + rangeStartName + "'> <span id='"
					+ inputID.replace(".", "_") + "_span' >至 ");
				sb.append("<input class='platinputbox' type='text' readonly style='cursor: pointer;' onclick=\"AsDialog.OpenCalender(this, 'yyyy/MM');\" id='" + rangeEndID + "' name='" + rangeEndName + "'> </span>");
			}else{
				// SINGLEDATE renders only the end box, so the form sends just a "<=" condition.
				if("SINGLEDATE".equalsIgnoreCase(uihints.getCustomerHint("singleType"))){
					sb.append("<input class='platinputbox' type='text' readonly style='cursor: pointer;' " + isRequired + " onclick=\"AsDialog.OpenCalender(this);\" id='" + rangeEndID + "' name='" + rangeEndName + "'> ");
				}else{
					sb.append("<input class='platinputbox' type='text' readonly style='cursor: pointer;' " + isRequired + " onclick=\"AsDialog.OpenCalender(this);\" id='" + rangeStartID + "' name='" + rangeStartName + "'> <span id='"
						+ inputID.replace(".", "_") + "_span' >至 ");
					sb.append("<input class='platinputbox' type='text' readonly style='cursor: pointer;' onclick=\"AsDialog.OpenCalender(this);\" id='" + rangeEndID + "' name='" + rangeEndName + "'> </span>");
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 将字符串中的%变量%全部替换成实际值
	 * @param s 需要被替换的字符串
	 * @param params 变量值对儿
	 */
	public String getStringWithParameterReplaced(String s, String[][] params)
	{		
		for (int i = 0; i < params.length; i++) {
			s = s.replace("%" + params[i][0].trim() + "%", params[i][1]);
		}
		return s;
	}

	//colname是字段名，或者是含有"."的别名
	public String getCodeItemDefinition(String colname) {
		// getColumnDefinition returns null for an unknown name, so this wrapper and the next two
		// throw NullPointerException in that case.
		String[] as = getColumnDefinition(colname);
		String hCodeTable = as[9];
		return hCodeTable;
	}
	public String getColActualName(String colname) {
		String[] as = getColumnDefinition(colname);
		return as[10];
	}
	public String getColDisplayLabel(String colname) {
		String[] as = getColumnDefinition(colname);
		return as[5];
	}
	/**
	 * 
	 * @param colname 字段名，或者是含有"."的别名
	 */
	public String[] getColumnDefinition(String colname) {
		List<String[]> list = getAllColumnsList();		
		for(int i=0;i<list.size();i++)
		{
			String[] as = list.get(i);
			if(as[3].trim().equals(colname.trim()) || as[7].trim().equals(colname.trim()) || as[8].trim().equals(colname.trim()))
				return as;
		}
		return null;
	}
	/**
	 * @param id 列名（带类别别名）
	 * @param dataType 列类型
	 */
	private String getCondition(String id, byte dataType) {
		
		StringBuffer sb = new StringBuffer();
		// The select's id and name are the column id plus "_options", and its onChange passes the
		// chosen value and that id to showHideFilter.
		sb.append("<select id='" + id + "_options' name='" + id + "_options' style='width:auto;' onChange='showHideFilter(this.value,this.id)'>");
		if (dataType == 0) {				
			sb.append("<option value='EqualsString'>等于</option>");
			// The ids reaching here carry an alias prefix such as "O.ORGID", so endsWith catches
			// organisation columns. For them "BeginsWith" means including subordinate
			// organisations, and no "Contains" option is offered.
			if ("ORGID".equalsIgnoreCase(id) || id.toUpperCase(Locale.getDefault()).endsWith("ORGID") // 机构号条件
				|| id.toUpperCase(Locale.getDefault()).indexOf("CR_BRANCHNO")>0) { 
				sb.append("<option value='BeginsWith'>包含下属机构</option>"); 
			} else {
				sb.append("<option value='BeginsWith'>以...开始</option>");
				sb.append("<option value='Contains'>包含</option>");
			}
		}else if(dataType == 1 || dataType == 2 || dataType == 4 ) {
			// Numeric and date columns both get only the between option; any other type yields an
			// empty select.
			sb.append("<option value='BetweenString'>在...之间</option>");
		}else if(dataType == 16){			
			sb.append("<option value='BetweenString'>在...之间</option>");
		}
		sb.append("</select>");
		return sb.toString();
	}
	
	/**
	 * Only slot 8, alias.attribute, is matched. The numbering follows the position in fieldList,
	 * so with "O.A,X.B,O.C" and X.B unknown, the spans are numbered 1 and 3.
	 */
	public String getFieldNames(String fieldList){
		StringBuffer sb = new StringBuffer();
		String[] fieldArray = fieldList.split("\\,");
		for(int i=0;i<fieldArray.length;i++){
			String field = fieldArray[i];
			for(int j=0;j<allColumnsList.size();j++){
				String[] as = allColumnsList.get(j);
				if(as[8].trim().equals(field.trim())){ // 带有别名的字段名
					sb.append("<span>" + (i + 1) + "、" + as[1] + "- " + as[5] + "</span>");
					break;
				}
			}
		}
		return sb.toString();
	}
	
}
