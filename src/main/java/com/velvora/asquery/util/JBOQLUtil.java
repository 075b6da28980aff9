/*
 * Static helpers over the JBO query layer. One looks up a business object class's label by name.
 * The other parses a query against the class a manager handles and returns the parameter names
 * found in it.
 */
package com.velvora.asquery.util;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.ql.Element;
import com.velvora.are.jbo.ql.Parser;
import com.velvora.are.lang.StringX;

import java.util.ArrayList;
import java.util.List;

public class JBOQLUtil {
	
	/**
	 * A null or empty name, or a name with no class, yields "" instead of an exception; exceptions
	 * from the lookup itself still propagate.
	 */
	public static String getJBOClassLabel(String clazz) throws JBOException{
		if(StringX.isEmpty(clazz)){
			return "";
		}
		BizObjectClass bizClass = JBOFactory.getBizObjectClass(clazz);
		if(bizClass==null){
			return "";
		}else{
			return bizClass.getLabel();
		}
	}

	
	/**
	 * Only query type 1 is accepted, and any other type throws after parsing. Elements of type 6
	 * each add their expression minus its first character, in sequence order, with duplicates
	 * kept.
	 */
	public static List<String> getParameters(String majorObjClass, String queryString) throws JBOException{
		List<String> parameters = new ArrayList<String>();
		BizObjectManager manager = JBOFactory.getFactory().getManager(majorObjClass);


		Parser p = Parser.createParser();
		p.parse(manager.getManagedClass(), queryString);



		int queryType = p.getQueryType();
		if(queryType==1)
		{
			Element[] elements = p.getElementSequence();
			for(int i=0;i<elements.length;i++)
			{
				int et = elements[i].getType();
				//只处理名称为从取值的情况
				if(et == 6)
				{
					String sParameter = elements[i].getExpression().substring(1);
					parameters.add(sParameter);
				}
			}

			return parameters;
		}
		else
		{
			throw new JBOException("不支持的查询类型");
		}
	}


}
