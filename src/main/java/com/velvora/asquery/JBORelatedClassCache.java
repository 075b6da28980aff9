/*
 * Caches, per JBO class name, the related-class list and default condition read from the class's
 * extended properties "relatedClasses" (a JSON array) and "defaultCondition". getCacheMap loads a
 * class on a cache miss and returns its list. getdefaultConditionMap only reads, so it returns
 * null until getCacheMap has run for that class. Both maps are static and synchronized, so every
 * instance shares them.
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.log.Log;
import com.velvora.are.util.ElementList;
import com.velvora.asquery.model.JBORelatedClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JBORelatedClassCache {
	/**
	 * An entry is added only when the class defines relatedClasses. A class without it stays
	 * absent and is loaded again on every getCacheMap call.
	 */
	private static Map<String, List<JBORelatedClass>> cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, List<JBORelatedClass>>());
	private static Map<String, String> defaultConditionMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private Log log = ARE.getLog(JBORelatedClassCache.class);
	
	public List<JBORelatedClass> getCacheMap(String jboClass) {
		List<JBORelatedClass> m = cacheMap.get(jboClass);
		// Loading runs under a class-wide lock. Threads that missed at the same time each load in
		// turn, but the put-if-absent checks keep the first stored list.
		if (m == null)
		synchronized (JBORelatedClassCache.class) {
			loadFromJBOFactory(jboClass);
		}
		// This is null when the class has no relatedClasses or the load failed.
		return cacheMap.get(jboClass);
	}
	
	public String getdefaultConditionMap(String jboClass) {
		return defaultConditionMap.get(jboClass);
	}
	
	private void loadFromJBOFactory(String jboClass) {
		log.info("[CACHE] JBORelatedClassCache bulid Begin .................");
		try {
			BizObjectClass boc = JBOFactory.getBizObjectClass(jboClass);
			ElementList<Element> extendProperties = boc.getProperties();
			Element rela = extendProperties.get("relatedClasses");
			if(rela != null){
				String relatedClasses = (String)rela.getValue();
				Json relaArray = JsonDecoder.decode(relatedClasses);
				List<JBORelatedClass> crList = new ArrayList<JBORelatedClass>();
				
				// Each JSON entry becomes one JBORelatedClass. isDefault defaults to "false",
				// alias to absoluteName, and filterClause to "", while joinClause is kept as
				// given. For example, {"absoluteName":"a.B"} gives alias "a.B" and isDefault
				// "false".
				for(JsonElement e : relaArray.elementList()){
					Json relatedClass = e.getJson();
					String isDefault = relatedClass.getString("isDefault");
					if(StringX.isEmpty(isDefault)) isDefault = "false";
					String absoluteName = relatedClass.getString("absoluteName");
					String alias = relatedClass.getString("alias");
					if(StringX.isEmpty(alias)) alias = absoluteName;
					String joinClause = relatedClass.getString("joinClause");
					String filterClause = relatedClass.getString("filterClause");
					if(StringX.isEmpty(filterClause)) filterClause = "";
					JBORelatedClass cr = new JBORelatedClass(absoluteName,alias,isDefault,joinClause,filterClause);
					crList.add(cr);
				}
				
				if(cacheMap.get(jboClass)==null){
					cacheMap.put(jboClass, crList);
				}
			}
			// Read separately from relatedClasses, so a class can have a default condition without
			// any related classes.
			Element dc = extendProperties.get("defaultCondition");
			if(dc!=null){
				String defaultCondition = (String)dc.getValue();
				if(defaultConditionMap.get(jboClass) ==null){
					defaultConditionMap.put(jboClass, defaultCondition);
				}
			}
		} catch (AREException e) {
			log.error("JBORelatedClassCache load error!", e);
		}
		log.info("[CACHE] JBORelatedClassCache bulid End ...................");
	}
}
