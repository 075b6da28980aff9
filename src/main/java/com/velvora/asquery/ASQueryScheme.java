/*
 * Turns a flat JSON map of query-form inputs into a SQL select for one business object class, and
 * can store the scheme as an AWE_QUERY_INFO record. The constructor sorts each entry into scheme
 * settings, join fragments taken from JBORelatedClassCache, operator choices under keys ending in
 * _options, or typed condition items kept in the where and like lists. It also checks the display
 * and order columns against fixed patterns. genQuerySQL builds the where text from those items and
 * operator choices, adds any default condition for the class, and joins the select, from,
 * relation, group and order parts. saveScheme writes the querySQL and queryClause fields, so a
 * generator call must run before it for those columns to hold SQL.
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.log.Log;
import com.velvora.are.util.StringFunction;
import com.velvora.asquery.model.ASQueryItem;
import com.velvora.asquery.model.JBORelatedClass;
import com.velvora.awe.util.DateXHelp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *
 * 通用查询方案类
 */
public class ASQueryScheme{
	
	/**
	 * Used only by setQuerySQL to trace the SQL it receives.
	 */
	private Log log = ARE.getLog(ASQueryScheme.class);
	
	private String querySchemeNo = "";	//查询方案编号，"",或无数据：新的查询方案；not "":原查询方案，update
	private String queryClass; 			//对象类别，对应BizObject编号，例如"jbo.customer.ENT_INFO"
	/**
	 * Starts as "O", and each matched related class appends its join clause after a space, so "O"
	 * becomes "O <join>".
	 */
	private String queryFrom = "O"; 	//From后面的表，较复杂的查询通过视图实现
	/**
	 * Starts as "1=1" so related filter clauses and the generated conditions, which each begin
	 * with " and ", can be appended without treating the first condition specially.
	 */
	private String queryRelation = "1=1"; 	//表之间的关联条件
	private String displayNames; 		//显示列中文名称
	private String displayItems="*"; 	//显示列英文名称
	private String summaryItems; 		//汇总列
	private String groupItems; 			//分组依据
	private String orderItems; 			//排序
	private String filterCols; 			//过滤列
	private String querySQL; 			//查询SQL
	private String queryClause; 		//查询条件
	/**
	 * Holds each condition value keyed by field name, with -Start or -End added for >= and <=
	 * items; saveScheme encodes it into QUERYPARAMS.
	 */
	private Json queryParams = Json.createObject();
	private String relatedClass; 		//引用类
	private String querySchemeName; 	//方案名称
	private String isPrivate; 			//是否个人方案
	private String userID; 				//用户编号
	private String orgID; 				//机构编号
	
	//视图条件：比较简单直接加上
	private List<ASQueryItem> vWhereItems; //where条件
	/**
	 * Only genQueryClause reads this list, and only through isLike, to choose prefix matching; its
	 * items never add conditions of their own.
	 */
	private List<ASQueryItem> vLikeItems; //like条件
	/**
	 * Maps keys such as NAME_options to an operator word such as BeginsWith; genQueryClauseByUser
	 * looks up the item name plus "_options".
	 */
	private Map<String, String> operatorMap = new HashMap<String, String>();
	
	//字段名、操作符及显示、排序、汇总列直接拼入SQL，只接受以下形式
	private static final String COLUMN = "\\w+(\\.\\w+)?( as \\w+)?";
	/**
	 * One display or order entry: an optional table prefix, a word or *, an optional alias and an
	 * optional asc/desc, with any surrounding whitespace, e.g. "O.NAME as N desc".
	 */
	private static final String LIST_ITEM = "\\s*(\\w+\\.)?(\\w+|\\*)(\\s+as\\s+\\w+)?(\\s+(asc|desc))?\\s*";
	/**
	 * Case-insensitive comma-separated list of entries, so "NAME, O.AMT desc" passes but
	 * "count(*)" or "NAME + 1" fails.
	 */
	private static final String COLUMNS = "(?i)" + LIST_ITEM + "(," + LIST_ITEM + ")*";
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", ">", ">=", "<", "<=", "like");
	
	public Map<String, String> getOperatorMap() {
		return operatorMap;
	}
	
	
	/**
	 * Decodes the text and passes it to the Json constructor; decoding errors propagate to the
	 * caller.
	 */
	public ASQueryScheme(String schemedata) throws Exception{
		this(JsonDecoder.decode(schemedata));
	}
	
	/**
	 * @param schemedata	格式为: {"ZDDM;S;N;OBJECT":"ZDDMValue","ZDDM";...}
	 */
	public ASQueryScheme(Json schemedata) throws Exception{
		vWhereItems 	= new ArrayList<ASQueryItem>();
		vLikeItems		= new ArrayList<ASQueryItem>();
		
		//装配各个查询项
		for(JsonElement el:schemedata.elementList()){
			String paramkey = el.getLabel();
			// Every value is cast to String, so a value of any other type fails the cast and
			// aborts construction.
			String paramvalue  = (String)el.getValue();
			
			// Blank values are dropped first, so an empty field neither sets a scheme property nor
			// becomes a condition.
			if(paramvalue==null || "".equals(paramvalue)){
				continue;
			}
			
			// Operator choices are recorded here but still fall through to the chain below; they
			// reach addQueryItem, which puts them in queryParams and returns before any list
			// insertion.
			if(paramkey.endsWith("_options")){
				operatorMap.put(paramkey, paramvalue);
			}
			
			// Keys are matched ignoring case, and every key that matches none of these names is
			// handled as a condition item.
			if(paramkey.equalsIgnoreCase("queryClass")){
				queryClass = paramvalue;
			}else if(paramkey.equalsIgnoreCase("QuerySchemeNo")){
				querySchemeNo = paramvalue;
			}else if(paramkey.equalsIgnoreCase("QuerySchemeName")){
				querySchemeName = paramvalue;
			}else if(paramkey.equalsIgnoreCase("IsPrivate")){
				isPrivate = paramvalue;
			}else if(paramkey.equalsIgnoreCase("CurOrgID")){
				orgID = paramvalue;
			}else if(paramkey.equalsIgnoreCase("CurUserID")){
				userID = paramvalue;
			}else if(paramkey.equalsIgnoreCase("FilterCols")){
				filterCols = paramvalue;
			}else if(paramkey.equalsIgnoreCase("RelatedClass")){
				// The value is a JSON array of class names; this relies on queryClass having been
				// read from an earlier entry in the map.
				relatedClass = paramvalue;
				Json valueArray = JsonDecoder.decode(paramvalue);
				List<JBORelatedClass> cacheMapList = new JBORelatedClassCache().getCacheMap(queryClass);
				if(valueArray.size()>0){
					// The outer loop runs over the cached relations, so joins are appended in
					// cache order rather than array order, and a name listed twice adds its join
					// twice.
					for(int i=0;i<cacheMapList.size();i++){
						JBORelatedClass cr = cacheMapList.get(i);
						for(int j =0;j<valueArray.size();j++){
							JsonElement rela =  valueArray.getElement(j);
							String relatedObject = rela.getString();
							if(!queryClass.equals(relatedObject) && cr.getAbsoluteName().equals(relatedObject)){
								String joinClause = cr.getJoinClause();
								String filterClause = cr.getFilterClause();
								queryFrom = queryFrom + " " + joinClause;
								queryRelation = queryRelation + " " +filterClause;
							}
						}
					}
				}
			}else{
				addQueryItem(paramkey, paramvalue);
			}
		}
		
		
		
		//装配ASQueryInfo
		String displayNames2 = schemedata.getString("DisplayNames");
		// These composite keys also went through the loop above as items with usage Other, so they
		// appear in queryParams but in neither condition list.
		String displayString = schemedata.getString("DisplayList;;Other;");
		String orderString = schemedata.getString("OrderList;;Other;");
		String summaryString = schemedata.getString("SummaryList;;Other;");
		if(StringX.isEmpty(displayString)){
			displayString = "*";
		}
		if(displayNames2==null){
			displayNames2 = "";
		}
		if(orderString==null){
			orderString = "";
		}
		
		if(summaryString==null){
			summaryString = "";
		}
		// Summary columns are added to the select list, e.g. display "NAME" and summary "TOTAL"
		// give "NAME,TOTAL".
		if(!StringX.isEmpty(summaryString)){
			displayString += ","+summaryString;
		}
		// Both lists go into the SQL as written and must match COLUMNS; an empty order list is
		// allowed, while an empty display list has already become *.
		if(!displayString.matches(COLUMNS) || !(orderString.isEmpty() || orderString.matches(COLUMNS))){
			throw new IllegalArgumentException("无效的显示或排序列：" + displayString + ";" + orderString);
		}
		displayItems = displayString;
		displayNames = displayNames2;
		summaryItems = summaryString;
		orderItems = orderString;
	
	}
	
	/**
	 * Key format is name;type;usage;operator;order, with missing parts set to String, Where, = and
	 * 100. For example "AMT;Number;Where;>=" gives name AMT, operator >= and the queryParams key
	 * AMT-Start.
	 */
	private void addQueryItem(String paramkey, String paramvalue){
		String itemName     = StringFunction.getSeparate(paramkey,";",1);
		String itemType  = StringFunction.getSeparate(paramkey,";",2);
		String itemUsage    = StringFunction.getSeparate(paramkey,";",3);
		String itemOperator = StringFunction.getSeparate(paramkey,";",4);
		String itemOrder = StringFunction.getSeparate(paramkey,";",5);
		if(StringX.isEmpty(itemType)){
			itemType = "String";
		}
		if(StringX.isEmpty(itemUsage)){
			itemUsage = "Where";
		}
		if(StringX.isEmpty(itemOperator)){
			itemOperator = "=";
		}
		if(StringX.isEmpty(itemOrder)){
			itemOrder = "100";
		}
		if(StringX.isEmpty(paramvalue)){
			paramvalue = null;
		}
		
		// A non-numeric fifth key part makes parseInt throw NumberFormatException out of the
		// constructor.
		int order = Integer.parseInt(itemOrder);
		String elementId = itemName;
		if(">=".equals(itemOperator)){
			elementId += "-Start";
		}else if("<=".equals(itemOperator)){
			elementId += "-End";
		}
		queryParams.putElement(JsonElement.valueOf(elementId, paramvalue));
		ASQueryItem queryitem = new ASQueryItem(itemName, paramvalue, itemType, itemUsage, itemOperator, paramkey, order); 
		// NOTCONDITION_ keys, _options keys and DisplayNames stop here, after being recorded in
		// queryParams, and never become SQL conditions.
		if(paramkey.startsWith("NOTCONDITION_") || paramkey.endsWith("_options") || paramkey.equals("DisplayNames")){
			return ;
		}
		//按照不同类型加入不同视图列表
		if(itemUsage.equalsIgnoreCase("Where")){ 
			addQueryItem(vWhereItems, queryitem);
		}else if(itemUsage.equalsIgnoreCase("Like")){
			addQueryItem(vLikeItems, queryitem);
		}
	}
	
	private void addQueryItem(List<ASQueryItem> list, ASQueryItem queryitem){
		// Validation runs only for listed items, and the operator is lowercased first, so "LIKE"
		// passes.
		if(!queryitem.getName().matches(COLUMN) || !OPERATORS.contains(queryitem.getOperator().toLowerCase())){
			throw new IllegalArgumentException("无效的查询条件：" + queryitem.getContent());
		}
		// Items are matched by their full raw key, ignoring case; a repeated key keeps the first
		// item's position and takes the later value.
		ASQueryItem itemTemp = findItemByContent(list, queryitem.getContent());
		if(itemTemp == null){
			list.add(queryitem);
		}else{
			itemTemp.setValue(queryitem.getValue());
		}
	}
	
	/**
	 * 根据内容查找元素
	 * @param list
	 * @param sContent
	 * @return
	 */
	private ASQueryItem findItemByContent(List<ASQueryItem> list, String sContent){
		for(int j = 0 ; j < list.size() ; j++){
			if(list.get(j).getContent().equalsIgnoreCase(sContent)){
				return list.get(j);
			}
		}
		return null;
	}
	
	/**
	 * 根据字段名查找元素
	 * @param list
	 * @param sName
	 * @return
	 */
	private ASQueryItem findItemByName(List<ASQueryItem> list, String sName){
		for(int j = 0 ; j < list.size() ; j++){
			if(list.get(j).getName().equalsIgnoreCase(sName)){
				return list.get(j);
			}
		}
		return null;
	}
	
	/**
	 * Doubles single quotes, so O'Neil becomes O''Neil inside a quoted literal; null passes
	 * through unchanged.
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns the value unquoted when BigDecimal can parse its trimmed form, e.g. "12.5";
	 * otherwise it is quoted, so abc becomes 'abc'.
	 */
	private static String toNumberLiteral(String value){
		try{
			new BigDecimal(value.trim());
			return value;
		}catch(NumberFormatException e){
			return "'" + value + "'";
		}
	}
	
	/**
	 * 字段是否查询条件为Like
	 * @param sName
	 * @return
	 */
	private boolean isLike(String sName){
		// Compares names ignoring case, so one Like item makes every where item with that name use
		// prefix matching.
		if(findItemByName(vLikeItems,sName)!=null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 生成查询的条件语句,不包含“where”
	 */
	public String genQueryClause(){
		// Each where item with a value adds a fragment starting with " and ", so the result is
		// empty or begins with " and " and belongs after a base condition such as queryRelation;
		// it is also kept in queryClause for saveScheme.
		String whereClause="";
		
		//生成Where语句
		for(int j = 0 ; j < vWhereItems.size(); j++){
			ASQueryItem queryitem = vWhereItems.get(j);
			String itemName = queryitem.getName();
			String itemValue = queryitem.getValue();
			String itemType = queryitem.getType();
			String itemOperator = queryitem.getOperator();
			
			//当字段来自于多表查询的时候，“name as alias”格式,去掉as
			if(itemName.indexOf(" as ") >= 1){
				itemName = itemName.substring(0, itemName.indexOf(" as "));
				queryitem.setName(itemName);
			}
			
			itemValue = escapeSql(itemValue);
			if(itemValue!=null){
				// Values Null or not Null, in any case, become IS tests, e.g. " and NAME is not
				// Null".
				if(itemValue.equalsIgnoreCase("Null") || itemValue.equalsIgnoreCase("not Null")){
					whereClause += " and " + itemName + " is " + itemValue;
				}else if(itemType.equalsIgnoreCase("String")){ //处理字符串查询
					if(isLike(itemName)){ //@分割成多个like之间的or条件
						// A Like field with value "A@B" gives " and (NAME like 'A%' or NAME like
						// 'B%' ) ", the substring removing the final " or ".
						StringTokenizer st = new StringTokenizer(itemValue,"@");
						int iNum = st.countTokens();
						int iCounter = 0;
						int iLength = 0;
						if(iNum > 1){
							whereClause += " and (";
							for(iCounter = 0 ;iCounter < iNum ;iCounter++){
								whereClause += itemName + " like " + "'" + st.nextToken() +"%' or ";
							}
							iLength = whereClause.length();
							whereClause =whereClause.substring(0,iLength - 4);
							whereClause += " ) ";
						}else{
							whereClause += " and " + itemName + " like '" + itemValue + "%'";
						}
					}else if(itemOperator.equalsIgnoreCase("Like")){ //普通的like语句
						whereClause += " and " + itemName + " " + itemOperator + " '" + itemValue + "%'";
					}else{ //支持@分割的多个值的“In”情况
						// With =, the value "1@2" gives " and (CODE ='1' or CODE ='2' ) ", an
						// or-list that works like IN.
						StringTokenizer st = new StringTokenizer(itemValue,"@");
						int iNum = st.countTokens();
						int iCounter = 0;
						int iLength = 0;
						if(iNum > 1){
							whereClause += " and (";
							for(iCounter = 0 ;iCounter < iNum ;iCounter++){
								whereClause += itemName +" "+ itemOperator + "'" + st.nextToken() +"' or ";
							}
							iLength = whereClause.length();
							whereClause = whereClause.substring(0,iLength - 4);
							whereClause += " ) ";
						}else{
							whereClause += " and " + itemName+itemOperator + "'" + itemValue + "'";
						}
					}
				}else if(itemType.equalsIgnoreCase("Number")){
					whereClause += " and " + itemName +itemOperator + toNumberLiteral(itemValue);
				}else if(itemType.equalsIgnoreCase("Date")){
					whereClause += " and " + itemName +itemOperator + "'" + itemValue + "'";
				}
				
				//去除@号
				whereClause = StringFunction.replace(whereClause,"@", "");
			}
		}
		queryClause = whereClause;
		return whereClause;
		
	}
	
	/**
	 * 生成查询的条件语句,不包含“where”
	 */
	private String genQueryClauseByUser(){
		String whereClause="";
		String operator="";
		//生成Where语句
		for(int j = 0 ; j < vWhereItems.size(); j++){
			ASQueryItem queryitem = vWhereItems.get(j);
			String itemName = queryitem.getName();
			String itemValue = queryitem.getValue();
			String itemType = queryitem.getType();
			String itemOperator = queryitem.getOperator();
			operator = operatorMap.get(itemName+"_options");
			//当字段来自于多表查询的时候，“name as alias”格式,去掉as
			if(itemName.indexOf(" as ") >= 1){
				itemName = itemName.substring(0, itemName.indexOf(" as "));
				queryitem.setName(itemName);
			}
			itemValue = escapeSql(itemValue);
			if(itemValue!=null){
				if(itemValue.equalsIgnoreCase("Null") || itemValue.equalsIgnoreCase("not Null")){
					whereClause += " and " + itemName + " is " + itemValue;
				}else if(itemType.equalsIgnoreCase("String")){ //处理字符串查询
					// Splits only when the first @ comes after the first character; each part
					// becomes an equality, or a prefix like when the operator is BeginsWith and
					// the name contains ORGID in any case. "01@02" on ORGID gives " and (  ORGID
					// like '01%' or ORGID like '02%' )".
					if(itemValue.indexOf("@")>0){
						String[] queryArray = itemValue.split("@");
						StringBuffer sb = new StringBuffer();
						whereClause += " and ( ";
						for(String t:queryArray){
							if("BeginsWith".equals(operator) && itemName.toUpperCase().contains("ORGID")){
								sb.append(" "+itemName).append(" like '"+t+"%' ").append("or");
							}else{
								sb.append(" "+itemName).append(" ='"+t+"' ").append("or");
							}
						}
						// The two characters removed are the final "or".
						if(sb.length()>1){
							whereClause += sb.substring(0, sb.length()-2)+")";
						}
					}else if("EqualsString".equals(operator)){
						whereClause += " and " + itemName + "='"+ itemValue +"'" ;
					}else if("BeginsWith".equals(operator)){
						whereClause += " and " + itemName + " like '"+ itemValue +"%'" ;
						
					}else if("BiggerThan".equals(operator)){
						whereClause += " and " + itemName + " >'"+ itemValue +"'";
						
					}else if("BiggerThanOrEquals".equals(operator)){
						whereClause += " and " + itemName + " >='"+ itemValue +"'";
						
					}else if("SmallerThan".equals(operator)){
						whereClause += " and " + itemName + " <'"+ itemValue +"'";
						
					}else if("SmallerThanOrEquals".equals(operator)){
						whereClause += " and " + itemName + " <='"+ itemValue +"'";
						
					}else if("NotEquals".equals(operator)){
						whereClause += " and " + itemName + " <>'"+ itemValue +"'";
						
					}else if("Contains".equals(operator)){
						whereClause += " and " + itemName + " like '%"+ itemValue +"%'";
						
					}else if("BetweenString".equals(operator)){
						// Reached only when the value has no @ or begins with one; "@A@B" still
						// splits here into tokens A and B.
						StringTokenizer st = new StringTokenizer(itemValue,"@");
						int iNum = st.countTokens();
						int iCounter = 0;
						int iLength = 0;
						if(iNum > 1){
							whereClause += " and (";
							for(iCounter = 0 ;iCounter < iNum ;iCounter++){
								whereClause += itemName +" "+ itemOperator + "'" + st.nextToken() +"' or ";
							}
							iLength = whereClause.length();
							whereClause = whereClause.substring(0,iLength - 4);
							whereClause += " ) ";
						}else{
							whereClause += " and " + itemName+itemOperator + "'" + itemValue + "'";
						}
					}else if(itemOperator.equalsIgnoreCase("Like")){ //没有对应的操作符选项时，按输入项自身的操作符
						whereClause += " and " + itemName + " like '" + itemValue + "%'";
					}else{
						whereClause += " and " + itemName+itemOperator + "'" + itemValue + "'";
					}
					
				}else if(itemType.equalsIgnoreCase("Number")){
					// Number items ignore the operator word and always use the operator from their
					// key, with toNumberLiteral.
					whereClause += " and " + itemName +itemOperator + toNumberLiteral(itemValue);
				}else if(itemType.equalsIgnoreCase("Date")){
					if("EqualsString".equals(operator)){
						whereClause += " and " + itemName + "='"+ itemValue +"'" ;
					}else{
						whereClause += " and " + itemName +itemOperator + "'" + itemValue + "'";
					}
				}
				
				//去除@号
				whereClause = StringFunction.replace(whereClause,"@", "");
			}
		}
		queryClause = whereClause;
		return whereClause;
		
	}
	
	
	/**
	 * 生成查询的分组语句
	 * @return
	 */
	private String genQueryGroup(){
		// groupItems is set only through setGroupItems, so this is empty unless a caller sets it.
		return StringX.isEmpty(groupItems) ? "" : "group by "+this.groupItems;
	}
	
	
	/**
	 * 生成查询的排序语句
	 * @return
	 */
	private String genQueryOrder(){
		return StringX.isEmpty(orderItems) ? "" : "order by "+this.orderItems;
	}
	
	
	/**
	 * 生成最终的SQL语句
	 */
	public String genQuerySQL(){
		// Uses the operator-word clause, not genQueryClause, and appends the cached default
		// condition directly. Example: display "NAME", from "O", no joins and one item NAME=x give
		// "select NAME from O where 1=1  and NAME='x'  ".
		String sWhere = genQueryClauseByUser();
		String defaultCondition = new JBORelatedClassCache().getdefaultConditionMap(queryClass);
		if(defaultCondition!=null){
			sWhere += defaultCondition;
		}
		String querySQL = "";
		querySQL += "select " + this.getDisplayItems();
		querySQL += " from "+this.getQueryFrom();
		querySQL += " where "+this.getQueryRelation() + " " + sWhere + " "+genQueryGroup()+" "+genQueryOrder();
		this.querySQL = querySQL;
		return querySQL;
	}

    
    public String getQueryClass() {
		return queryClass;
	}

	/**
	 * Changing the class after construction does not recompute the joins built from RelatedClass.
	 */
	public void setQueryClass(String queryClass){
		this.queryClass = queryClass;
	}

    public String getQuerySchemeName() {
		return querySchemeName;
	}

	public void setQuerySchemeName(String querySchemeName){
		this.querySchemeName = querySchemeName;
	}
	
	public String getQueryFrom() {
		return queryFrom;
	}

	public void setQueryFrom(String queryFrom){
		this.queryFrom = queryFrom;
	}

	public String getQueryRelation() {
		return queryRelation;
	}

	public void setQueryRelation(String queryRelation){
		this.queryRelation = queryRelation;
	}

	public String getDisplayNames() {
		return displayNames;
	}

	public void setDisplayNames(String displayNames) {
		this.displayNames = displayNames;
	}

	public String getDisplayItems() {
		return displayItems;
	}

	/**
	 * Values set here are not checked against COLUMNS, unlike those read by the constructor.
	 */
	public void setDisplayItems(String displayItems) {
		this.displayItems = displayItems;
	}


	public String getSummaryItems() {
		return summaryItems;
	}

	public void setSummaryItems(String summaryItems) {
		this.summaryItems = summaryItems;
	}

	public String getGroupItems() {
		return groupItems;
	}

	public void setGroupItems(String groupItems) {
		this.groupItems = groupItems;
	}

	public String getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(String orderItems) {
		this.orderItems = orderItems;
	}

	public String getQuerySQL() {
		return querySQL;
	}

	public void setQuerySQL(String querySQL) {
		log.debug("[querySQL]=="+querySQL);
		this.querySQL = querySQL;
	}

	
	/**
	 * Loads the record keyed by querySchemeNo, or creates a new one when none is found, copies the
	 * scheme fields and the last generated SQL and clause onto it, and saves it.
	 */
	public void saveScheme() throws JBOException{
		
		BizObjectManager bm = JBOFactory.getBizObjectManager("jbo.awe.AWE_QUERY_INFO");
		BizObject bo = bm.getObject(querySchemeNo);
		if(bo==null){
			bo = bm.newObject();
		}
		bo.setAttributeValue("BIZOBJCLASS", this.getQueryClass()).setAttributeValue("RELATEDCLASS", relatedClass);
		bo.setAttributeValue("DISPLAYITEMS", this.getDisplayItems()).setAttributeValue("ORDERITEMS", this.getOrderItems());
		bo.setAttributeValue("GROUPITEMS", this.getGroupItems()).setAttributeValue("SUMMARYITEMS", this.getSummaryItems());
		bo.setAttributeValue("QUERYCLAUSE", queryClause);
		bo.setAttributeValue("QUERYPARAMS", JsonEncoder.encode(queryParams));
		bo.setAttributeValue("QUERYSQL", querySQL);
		// These three fields are written only when non-empty, so an update keeps their stored
		// values when the input leaves them out.
		if(!StringX.isEmpty(filterCols)){
			bo.setAttributeValue("FilterCols", filterCols);
		}
		if(!StringX.isEmpty(querySchemeName)){
			bo.setAttributeValue("QUERYSCHEMENAME", querySchemeName);
		}
		if(!StringX.isEmpty(isPrivate)){
			bo.setAttributeValue("IsPrivate", isPrivate);
		}
		// Counts saves: the stored FREQUENCY read as an int, plus one.
		bo.setAttributeValue("FREQUENCY", bo.getAttribute("FREQUENCY").getInt()+1);
		bo.setAttributeValue("USERID", userID).setAttributeValue("ORGID", orgID);
		bo.setAttributeValue("UPDATEDATE", DateXHelp.getDateTimeString());
		
		bm.saveObject(bo);
	}
}
