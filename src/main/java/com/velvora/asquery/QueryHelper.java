/*
 * Static helpers for a query screen, with no shared state. They find the export directory, list
 * business-object classes in a package and read code tables. They build the JSON column pickers,
 * which are objects holding availableColList and selectedColList arrays. They also assemble
 * condition HTML and field lists from a saved query scheme, compute the default display columns,
 * join the default related classes and fetch text from a URL. getQuerySelectX depends on
 * getCodeTableArray. getRelatedClass and getDefaultRelatedClass both read JBORelatedClassCache,
 * one keeping entries whose isDefault is "false" and the other those whose isDefault is "true".
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.jbo.AttributeUIHints;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonArray;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.util.StringFunction;
import com.velvora.asquery.comp.QuerySchemeComp;
import com.velvora.asquery.model.JBORelatedClass;
import com.velvora.awe.Configure;
import com.velvora.awe.ui.util.CodeSupport;
import com.velvora.context.ASOrg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装查询的公共方法
 */
public class QueryHelper {

	/**
     * 获取异步导出文件的存放路径
     * @return
     */
    public static String getQueryFilePath(){
    	String enginePath;
    	
    	// The configured directory falls back to /tmp/DownLoad, and ARE tags in it are resolved
    	// before the directory is checked.
    	enginePath = Configure.getInstance().getConfigure("SynchQueryFilePath","/tmp/DownLoad");
    	enginePath = ARE.replaceARETags(enginePath);
		try {
			File dFile = new File(enginePath);
			if(!dFile.exists()){
				// A failed mkdirs is only logged, and a SecurityException is logged at debug
				// level, so the path is returned whether or not the directory exists.
				if(!dFile.mkdirs()){
					ARE.getLog(QueryHelper.class).error("mkdirs["+ enginePath +"] failed");
				}
			}
		} catch (SecurityException e) {
			ARE.getLog(QueryHelper.class).debug("-------获取异步导出文件路径错误！--------", e);
		}
    	return enginePath;
    }
    
	/**
	 * 获取某个包下的所有业务实体类
	 * @param packageName
	 * @return
	 */
	public static List<BizObjectClass> getQueryClassList(String packageName) throws JBOException {
		List<BizObjectClass> classlist = new ArrayList<BizObjectClass>();
		JBOFactory factory = JBOFactory.getFactory();
		// Class names come back from the factory and each one is resolved to its class object,
		// keeping the factory's order.
		String[] classes = factory.getClasses(packageName);
		
		for (int j = 0; j < classes.length; j++) {
			BizObjectClass clazz = factory.getClass(classes[j]);
			classlist.add(clazz);
		}
		return classlist;
	}
	
	/**
	 * 获取主类中所有可以显示的属性
	 * @param visibleColumnsList
	 * @param scope
	 * @return
	 */
	public static Json getQuerySelectCols(List<String[]> visibleColumnsList, String initString,
			String scope, String type, String nametype, String disableString) {
		
		// Blank arguments get defaults: type "all" matches every column type, nametype "1" reads
		// value index 7, and empty initString and disableString disable their checks.
		if (StringX.isEmpty(type)) {
			// 避免出现空指针
			type = "all";
		}
		if (StringX.isEmpty(nametype)) {
			// 避免出现空指针
			nametype = "1";
		}
		if (StringX.isEmpty(initString)) {
			// 避免出现空指针
			initString = "";
		}
		if (StringX.isEmpty(disableString)) {
			// 避免出现空指针
			disableString = "";
		}

		// 如果有外部传入的过滤列，则过滤掉不需要的列
		boolean needScope = false;
		// A null scope or "*" means no scope filter; any other scope is treated as a list that a
		// column's value must appear in.
		if (scope != null && !scope.equals("*")) {
			needScope = true;
		}
		boolean needCheckInitString = false;
		// 可选列表
		Json availableList = Json.createArray();
		// 已选列表
		Json selectedList = Json.createArray();
		
		// This one-slot array is only a placeholder; initCols is read only when
		// needCheckInitString is true, and that flag is set together with the real split.
		String[] initCols = new String[1];
		
		// initString is split on "@" and its first piece on ","; the resulting values are the
		// columns already chosen.
		if (initString.trim().length() != 0) {
			String[] initArray = StringFunction.toStringArray(initString, "@");
			initCols = StringFunction.toStringArray(initArray[0], ",");
			needCheckInitString = true;
		}
		for (int i = 0; i < visibleColumnsList.size(); i++) {
			String[] listItem = visibleColumnsList.get(i);
			// Each column row is read by position: 1 and 5 form the label, 7 or 8 is the value, 3
			// is checked against disableString, 4 is the alias stripped from the value, 6 holds
			// the column types and 11 is appended to the output value.
			String name = listItem[1] + " - " + listItem[5];// 显示名字
			String value;//值
			if("2".equals(nametype)){
				value=listItem[8];
			}else{
				value=listItem[7];
			}
			
			// With no scope, a column passes unless listItem[3] occurs in disableString. With a
			// scope, disableString is not consulted, and the value minus " as "+alias must occur
			// in scope. For example, "O.NAME as N" with alias "N" is tested as "O.NAME".
			if (value == null) {
				value = "";
			}

			// Begin for type
			if (((StringFunction.getOccurTimesIgnoreCase(listItem[6], type) > 0) || type.equalsIgnoreCase("all"))
					// Begin for scope
					&& (
						(!needScope && ((disableString.indexOf(listItem[3]) < 0)))	// 不需要检查范围
						||
						(
							scope != null 
							&& 
							(StringFunction.getOccurTimesIgnoreCase(scope,value.replaceAll(" as "+ listItem[4],"")) > 0)
						)	// 如果需要检查范围，并且在范围内
					)
					// End for scope
			) {
				// A column found inside initString goes to the selected list only when its trimmed
				// value equals a trimmed initCols entry. If value "O.COD" occurs within initString
				// "O.CODE" but equals no entry, it lands in neither list. Selected entries follow
				// the column order, not the initString order.
				if (needCheckInitString
						// Begin for initString
						&& (StringFunction.getOccurTimesIgnoreCase(initString,value.replaceAll(" as "+ listItem[4],"")) > 0)
						// End for initString
				) {
					for (int s = 0; s < initCols.length; s++) {
						if (value.trim().equals(initCols[s].trim())) {
							selectedList.putElement(
									Json.createObject()
										.putElement("label",name)
										.putElement("value",initCols[s]+"@"+listItem[11])
								);
						}
					}
				} else {
					availableList.putElement(
							Json.createObject()
								.putElement("label",name)
								.putElement("value",value+"@"+listItem[11])
						);
				}
			}
			// End for type
		}
		// Both pickers return this same two-key shape, and getQuerySelectX adds a leafOnly flag.
		Json jo =  Json.createObject();
		jo.putElement("availableColList", availableList);
		jo.putElement("selectedColList", selectedList);
		
		return jo;
	}

	/**
	 * 根据业务类名称获取该类下的所有属性
	 * @param queryClass
	 * @return
	 */
	public static Json getRelatedClass(String queryClass) throws JBOException {
		// 可选列表
		Json availableList = Json.createArray();
		// 已选列表
		Json selectedList = Json.createArray();
		
		// The query class is put first, ahead of any cached related classes, so its own attributes
		// are listed before theirs. A null cache result leaves just that entry.
		JBORelatedClassCache jrcc = new JBORelatedClassCache();
        List<JBORelatedClass> cacheMapList = jrcc.getCacheMap(queryClass);
        // 序号	filter.classList.option	按照选择业务类顺序  Y/N  true
        List<JBORelatedClass> objList = new ArrayList<JBORelatedClass>();
        objList.add(new JBORelatedClass(queryClass, "O", "false","",""));
        if(cacheMapList != null)
           	objList.addAll(cacheMapList);
        
        for (int i =0; i<objList.size(); i++){
        	JBORelatedClass cr = objList.get(i);
        	BizObjectClass clazz = JBOFactory.getBizObjectClass(cr.getAbsoluteName());
        	
            String clsLabel = clazz.getLabel();
            String clsName = clazz.getName();
            String clsABSName = clazz.getAbsoluteName();
            String clsAlias = cr.getAlias();
            if (clsAlias == null) {
            	clsAlias = clsName;
            }
            String isDefault = cr.getIsDefault();	// 第几个关联表，默认选中否
            // Only entries whose isDefault is exactly "false" (case-sensitive) list attributes;
            // default related classes contribute nothing here.
            if("false".equals(isDefault)){//默认不勾选的  关联表  才展示其属性
	            for (int j = 0; j < clazz.getAttributes().length; j++) {
	            	// 属性信息
	                DataElement de = clazz.getAttributes()[j];
	            	// 属性UI信息
	                AttributeUIHints hints = clazz.getAttributeUIHint(de.getName());
	                
		                // Only filter-suitable attributes appear. Required ones are preselected,
		                // and the value has the form "absoluteClassName@attributeName".
		                if (hints.isFilterSuitable()) {
		                    String nodeValue = clsABSName + "@" + de.getName(); 
		                    String nodeLabel = clsLabel + " - " + de.getLabel();
		                    if (hints.isRequired()) {
		                    	selectedList.putElement(Json.createObject().putElement("label", nodeLabel).putElement("value", nodeValue));
		                    } else {
		                    	availableList.putElement(Json.createObject().putElement("label", nodeLabel).putElement("value", nodeValue));
		                    }
		               }
	            }
            }
        }
        Json jo =  Json.createObject();
		jo.putElement("availableColList", availableList);
		jo.putElement("selectedColList", selectedList);
		
		return jo;
	}
	
	/**
	 * 传入一个列名，返回该列名的代码表数据
	 * @param xquery
	 * @param colName
	 * @return
	 */
	public static String[] getCodeTableArray(ASQuery xquery, String colName) {
		// 获得当前用户信息 
		OperationContext context = null;
		try {
			// If the context cannot be obtained, the error is logged and user, org and sort number
			// become empty strings, so the lookup still runs.
			context = OperationContext.currentContext();
		} catch (AREException e) {
			ARE.getLog(QueryHelper.class).error("get OperationContext error!", e);
		}
		
		//获得当前登陆用户的AttributeID
		String curUserId = context != null ? context.getUserId() : "";
		String curOrgId = context != null ? context.getOrgId() : "";
		// The org sort number is looked up only when a context exists.
		String curOrgSortNo = context != null ? new ASOrg(curOrgId).getSortNo() : "";
		// 0.CodeTable 1.CodeNo
		String codeItemDefinition = xquery.getCodeItemDefinition(colName);
		//代码表配置说明
		String[][] replacements = {
			 {"QueryClass",xquery.queryClass,""}
		 	,{"ColumnName",colName,""}
		 	,{"RelatedDataObjectName","",""}	
		 	,{"EnvironmentUserID",curUserId,""}
		 	,{"EnvironmentOrgID",curOrgId,""}
		 	,{"EnvironmentSortNo",curOrgSortNo,""}
		};
		
		// 0.CodeTable 1.CodeNo[2.LeafOnly]
		String codeTableString = xquery.getStringWithParameterReplaced(codeItemDefinition,replacements);
		
		// 将codeTableString拆分成数组
		return StringX.parseArray(codeTableString);
	}
	
	/**
	 * 获取选择列(非主类下的其它列)列表
	 * @param colName
	 * @param selected
	 * @return
	 */
	public static Json getQuerySelectX(ASQuery xquery, String colName, String selected, String curUserId, String curOrgId) {
		// 可选列表
		Json availableList = Json.createArray();
		// 已选列表
		Json selectedList = Json.createArray();
		
		// The parsed definition must have at least two elements; a third element equal to
		// "LeafOnly" turns on leafOnly.
		String[] sCodeTableArray = getCodeTableArray(xquery,colName);
		// 0.CodeTable 即codeTableType
		String codeTableType = sCodeTableArray[0];
		// 1.CodeNo 即 codeTableSource
		String codeTableSource = sCodeTableArray[1];
		
		// 2.LeafOnly
		boolean leafOnly = false;
		if(sCodeTableArray.length > 2){
			leafOnly = "LeafOnly".equals(sCodeTableArray[2]);
		}
		
		// Codes come back as a flat array of value, label pairs. The i+1 bound skips a trailing
		// unpaired element, so {"01","A","02","B","03"} yields two entries.
		String[] sCodeArray = CodeSupport.getCodes(codeTableSource,codeTableType);
		
		String nodeValue;
    	String nodeLabel;
		for (int i = 0; i+1 < sCodeArray.length; i+=2) {
			nodeValue = sCodeArray[i];
			nodeLabel = sCodeArray[i + 1];
			// Wrapping both sides in "@" matches whole tokens only: with selected "01@03",
			// "@01@03@" contains "@01@" but not "@0@".
			if (("@" + selected + "@").contains("@"+ nodeValue + "@")) {
				selectedList.putElement(Json.createObject().putElement("label", nodeLabel).putElement("value", nodeValue));
			} else {
				availableList.putElement(Json.createObject().putElement("label", nodeLabel).putElement("value", nodeValue));
			}
		}
		Json jo =  Json.createObject();
		
		jo.putElement("availableColList", availableList);
		jo.putElement("selectedColList", selectedList);
		jo.putElement("leafOnly", leafOnly);
		return jo;
	}

	/**
	 * <pre>
	 * 	根据所选的查询方案和查询条件相关信息，返回一些
	 * 4.2.1 参数说明
	 * schemeHtml: 过滤条件生成的html内容
	 * relatedClass: 过滤条件中的默认关联业务模型字符串
	 * queryParams: 过滤条件中的默认查询条件字符串
	 * displayFieldNames: 所有可作为显示列的字段列表
	 * orderFieldNames: 所有可作为排序列的字段列表
	 * 4.2.2 流程说明
	 * 由filterConditionList控件触发事件，点击确认操作时调用本页面。
     * 通过scheme查询返回过滤出该查询类和相关联的业务类的查询方案中的查询条件
	 * </pre>
	 * @param queryClass 查询类
	 * @param querySchemeNo 查询条件编号
	 * @return
	 */
	public static Json getSchemeHtml(String queryClass, String querySchemeNo) {
		Json jo =  Json.createObject();
		try { 
			 
			// A blank scheme number is normalized to "" before the lookup.
			if (StringX.isEmpty(querySchemeNo)) {
				querySchemeNo = "";
			}
			
			BizObject bo = QuerySchemeComp.getQueryScheme(querySchemeNo);
			String relatedClass ="";
			String queryParams = "";
			String displayItems = "";
			String orderItems = "";
			String  filterCols = "";
			// With no scheme found, all five values stay empty and only the query class's own
			// conditions are rendered.
			if(bo!=null){
				relatedClass = bo.getAttribute("RELATEDCLASS").getString();
				queryParams = bo.getAttribute("QUERYPARAMS").getString();
				displayItems = bo.getAttribute("DISPLAYITEMS").getString();
				orderItems = bo.getAttribute("ORDERITEMS").getString();
				filterCols = bo.getAttribute("FilterCols").getString();
			}
			if (StringX.isEmpty(relatedClass)) {
				relatedClass = "";
			}
			if (StringX.isEmpty(queryParams)) {
				queryParams = "";
			}
			StringBuffer sb = new StringBuffer();
			// filterCols is decoded as an object keyed by class name. Its entry for each class is
			// passed as that class's filter only when filterCols is non-empty; otherwise null is
			// passed.
			Json filterColJSON = JsonDecoder.decode(filterCols);
			ASQuery query = new ASQuery(queryClass);
			// Condition HTML is concatenated with the query class first, then each related class
			// in the order of the relatedClass array.
			sb.append(query.getConditionHtml(queryClass, StringX.isEmpty(filterCols) ? null : filterColJSON.getValue(queryClass).toString()));
			
			if (!StringX.isEmpty(relatedClass)) {
				Json relaArray = JsonDecoder.decode(relatedClass);
				for (int i = 0; i < relaArray.size(); i++) {
					String jboClass = relaArray.getString(i);
					
					sb.append(query.getConditionHtml(jboClass, StringX.isEmpty(filterCols) ? null : filterColJSON.getValue(jboClass).toString()));
				}
			}
			// relatedClass and queryParams are handed back decoded as JSON, while the display and
			// order fields are resolved through the same ASQuery.
			jo.putElement("relatedClass", JsonDecoder.decode(relatedClass));
			jo.putElement("queryParams", JsonDecoder.decode(queryParams));
			jo.putElement("conditionHtml", sb.toString());
			jo.putElement("displayFieldNames", query.getFieldNames(displayItems));
			jo.putElement("orderFieldNames", query.getFieldNames(orderItems));
			
		} catch (AREException e) {
			// On any AREException all five keys are still present, each set to an empty string.
			jo.putElement("relatedClass", "").putElement("queryParams", "").putElement("conditionHtml", "")
			.putElement("displayFieldNames", "").putElement("orderFieldNames", "");
		} 
		return jo;
	}

	/**
	 * 4.3.1 参数说明
	 * displayList: 默认展示列
	 * displayNameList: 用户可见的默认展示列
	 * displayNames: 默认展示例名
	 * 4.1.2 流程说明 
	 * 由querySelectX控件触发事件，点击确认操作时调用本页面。
     * 拼装默认的展示列的相关信息
	 * @param queryClass
	 * @return
	 */
	public static Json getDefaultSelected(ASQuery query,String queryClass, String nametype) {
		if (StringX.isEmpty(nametype)) {
			// 避免出现空指针
			nametype = "1";
		}
		Json jo = Json.createObject();
		try {
			BizObjectClass bc = JBOFactory.getBizObjectClass(queryClass);
			// The class's brief attributes are the defaults. A column counts only when its value
			// equals "O."+attribute, so with nametype "2" the value at index 8 must take that
			// form.
			String[] defaultFields = bc.getBriefAttributes();
			List<String[]> list = query.getAllColumnsList();
			StringBuffer displayColNameBuffer = new StringBuffer();
			StringBuffer colNameBuffer = new StringBuffer();
			StringBuffer colValueBuffer = new StringBuffer();
			int n = 0;
			for (int i = 0; i < list.size(); i++) {
				String[] listItem = list.get(i);
				String name = listItem[1] + "- " + listItem[5];
				String value;
				if("2".equals(nametype)){
					value=listItem[8];//都是 别名列值
				}else{
					value=listItem[7];//都是原英文名
				}
				if(defaultFields!=null){
					for (int j = 0; j < defaultFields.length; j++) {
						if (value.equals("O." + defaultFields[j])) {
							// For example, brief {"NAME"} and value "O.NAME" with label "L" give
							// n=1, "<span>1、…</span>", "O.NAME," and "L*".
							n++;
							colNameBuffer.append("<span>" + n + "、" + name + "</span>");
							colValueBuffer.append(value + ",");
							displayColNameBuffer.append(listItem[5]).append("*");
							// break stops after the first matching attribute, so each column is
							// counted at most once.
							break;
						}
					}
				}
			}
			String displayColName = displayColNameBuffer.toString();
			// When nothing matched, all three keys are empty strings; otherwise the trailing ","
			// and "*" are cut off.
			if (StringX.isSpace(displayColName)) {
				jo.putElement("displayList", "");
				jo.putElement("displayNameList","");
				jo.putElement("displayNames", "");
			} else {
				jo.putElement("displayList", colValueBuffer.toString().substring(0, colValueBuffer.toString().length() - 1));
				// No separator is appended to this buffer, so it is taken whole.
				jo.putElement("displayNameList", colNameBuffer.toString());
				jo.putElement("displayNames", displayColName.substring(0, displayColName.length() - 1));
			}
		} catch (JBOException e) {
			// A failure to load the class yields the same three empty keys.
			jo.putElement("displayList", "");
			jo.putElement("displayNameList","");
			jo.putElement("displayNames", "");
		}
		
		return jo;
	}

	/**
	 * 获取关联的业务类
	 * @param queryClass 查询类
	 * @return
	 */
	public static String getDefaultRelatedClass(String queryClass) {
		StringBuffer condition = new StringBuffer();
		JBORelatedClassCache jrcc = new JBORelatedClassCache();
		List<JBORelatedClass> cacheMapList = jrcc.getCacheMap(queryClass);
		// Absolute names of all default related classes, separated by ";".
		if(cacheMapList!=null && cacheMapList.size()>0) {
			for(JBORelatedClass cr : cacheMapList){
				// isDefault is compared case-insensitively here. Cache order is kept, and a null
				// or empty cache gives "".
				if("true".equalsIgnoreCase(cr.getIsDefault())){
					if(condition.length()>0) condition.append(";");
					condition.append(cr.getAbsoluteName());
				}
			}
		}
		return condition.toString();
	}
	
	/**
	 * 使用java.net.HttpURLConnection与URL建立的远程连接中获取数据
	 * @param strURL 大小写字母、数字、-_.!~*'() 以及保留字2F%3B%2C%3F%40%3D%26%24+%3A构成
	 * @param strCharset 字符编码
	 * @return 返回数据的字符串形式
	 */
	public static String getURLDataToString(String strURL, String strCharset) {  
	    //得到URL连接  
	    HttpURLConnection connection = null;  
	    // The body is read line by line with line breaks dropped, so "a\nb" becomes "ab".
	    StringBuffer sb = new StringBuffer(1024);
	    try {  	    	
	    	URL getUrl = new URL(strURL);  
	        // Only a 3000 ms connect timeout is set on the connection.
	        connection = (HttpURLConnection)getUrl.openConnection();  
	        //设置连接主机超时单位 毫秒
	        connection.setConnectTimeout(3000);
	        //连接主机
	        connection.connect();
	        //读取数据
	        try (InputStream in = connection.getInputStream();) {
	        	// An unsupported charset name raises an IOException subclass, which is caught and
	        	// logged below like any read error.
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(in, strCharset));
	        	String line;
	        	while((line = reader.readLine()) != null) {
	        		sb.append(line);
	        	}
	        }        
		}catch (MalformedURLException e) {  
			// After any logged failure the method still returns whatever was read, which may be an
			// empty string.
			ARE.getLog(QueryHelper.class).error("The connection URL is malformed!",e);
	    }catch (IOException e) {  
	    	ARE.getLog(QueryHelper.class).error("HttpURLConnection throws IOException!",e);
	    }finally {  
	        if (connection != null) {  
	            // The connection is disconnected in finally whether reading succeeded or not; the
	            // stream itself is closed by try-with-resources.
	            connection.disconnect();  
	        }  
	    }  
	    return sb.toString();  
	}


}
