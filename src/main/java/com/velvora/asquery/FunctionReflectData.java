/*
 * Evaluates a function string such as Class.method(arg,...) against a business object to produce a
 * display value. parseStaticFunction splits the string into class, method and arguments, and it
 * must run first because it fills every field. getVirtualFieldValue then calls the NameManager and
 * CodeManager item-name methods directly. Any other method is looked up with all-String parameters
 * and invoked reflectively. Any failure is logged and gives an empty string.
 */
package com.velvora.asquery;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.awe.util.StringMatch;
import com.velvora.dict.als.manage.CodeManager;
import com.velvora.dict.als.manage.NameManager;

import java.lang.reflect.Method;

/**
 * 包含有具体的反射方法字符串所解析出来的反射数据：类名，方法名，方法参数集合，方法参数类型集合
 * 便于反射方法的调用。
 * 一个方法字符串示例：com.velvora.dict.als.manage.CodeManager.getItemNames(CodeNo,"01")
 * 可以通过"getVirtualFieldValue(BizObject bizObj,String actualNameFunction)"取得相应的属性值
 *
 */
public class FunctionReflectData {
	
	private String reflectClassName = "";	
	private String reflectFunctionName = "";	
	private String reflectParameters = "";
	private String[] reflectParameterArray;
	
	/**
	 * Holds one String.class entry per argument and is filled by parseStaticFunction.
	 */
	private Class<?>[] reflectParamTypes = null;	


	public String getReflectClassName() {
		return reflectClassName;
	}


	public String getReflectFunctionName() {
		return reflectFunctionName;
	}
	
	public String getReflectParameters() {
		return reflectParameters;
	}

	public Class<?>[] getReflectParamTypes() {
		return reflectParamTypes;
	}


	public static String getVirtualFieldValue(BizObject bizObj,String actualNameFunction){
		String result = "";
		try {

			FunctionReflectData data = new FunctionReflectData();
			data.parseStaticFunction(bizObj,actualNameFunction);//必须先解析源方法字符串
			
			Class<?> c = Class.forName(data.reflectClassName);
			if(c==NameManager.class && "getItemName".equals(data.reflectFunctionName)){
				// Both arguments are taken straight from the parsed array. Single quotes in the
				// returned name are replaced with &acute;.
				String sItemName = NameManager.getItemName(data.reflectParameterArray[0],data.reflectParameterArray[1]);
				//已直接取得的值即为结果，不再反射调用
				return sItemName.replaceAll("\'", "&acute;");
			}
			if(c==CodeManager.class){
				if("getItemName".equals(data.reflectFunctionName)){
					return CodeManager.getItemName(data.reflectParameterArray[0], data.reflectParameterArray[1]);
				}else if("getItemNames".equals(data.reflectFunctionName)){
					return CodeManager.getItemNames(data.reflectParameterArray[0], data.reflectParameterArray[1]);
				}
			}
			
			
			// getMethod finds only a public method whose parameter count matches the argument
			// count and whose parameters are all String.
			Method m = c.getMethod(data.reflectFunctionName,data.reflectParamTypes);

			// The joined text is empty when, for example, the only argument is an attribute whose
			// value is null. If the method takes parameters, it is then called with a single "".
			if(data.reflectParameters.equals("")){
				//静态方法，invoke的对象参数不起作用
				if(m.getParameterTypes()!=null && m.getParameterTypes().length != 0){
					// The Class object is passed as the receiver, which reflection ignores for a
					// static method.
					result = (String)m.invoke(c, "");
				}else{
					result = (String)m.invoke(c);
				}
				
			}else{
				// The String[] is passed as the varargs Object[], so each element becomes one
				// argument.
				result = (String)m.invoke(c, data.reflectParameterArray);
			}
						
		} catch (Exception e) {
			// A missing class or method, or a result that is not a String, lands here and leaves
			// result empty.
			ARE.getLog(FunctionReflectData.class).error("getVirtualFieldValue error!",e);
		}
	return result;
	}


	/**
	 * 解析方法字符串(包含类名，方法名，方法参数)
	 * 例"com.velvora.dict.als.manage.NameManager.getItemName(ObjectNo)"
	 * 
	 * 数据处理：包含类名，方法名，方法参数等信息
	 * 注意：该对象只是用来处理反射时的类名，方法名及参数等，实际上还是采用反射方法来运行
	 * @param bizObj
	 * @param function
	 * @throws Exception
	 */
	private void parseStaticFunction(BizObject bizObj,String function) throws Exception{
		
		// A null string leaves reflectClassName as "", so Class.forName in the caller throws and
		// the caller returns "".
		if(function==null) return; //由于里面的方法调用逻辑，所以加保护判断
		
		int iBracket = function.indexOf("(");
		// For CodeManager.getItemNames(CodeNo,"01"), the last dot before "(" splits class
		// CodeManager from method getItemNames. The class has no dot, so the default package is
		// put in front.
		int iDot = function.substring(0, iBracket).lastIndexOf(".");		
		reflectClassName = function.substring(0,iDot);
		if(reflectClassName.indexOf(".")==-1){//如果没打包，则添加默认包名
			reflectClassName = "com.velvora.dict.als.manage."+ reflectClassName ;
		} 
		reflectFunctionName = function.substring(iDot+1,iBracket);
		
		
		//get parameters	
		function = StringMatch.getContent(function, "\\([\\w\\W]+?\\)");
		// Removes the parentheses from the matched "(...)" text, which leaves CodeNo,"01".
		function = function.substring(1, function.length()-1);

				
		// The split is on every comma, quotes included, and nothing is trimmed. So arguments must
		// not contain commas inside constants or spaces around names.
		String[] tmp = function.split("\\,");		
		reflectParamTypes = new Class[tmp.length];	
		
		reflectParameterArray = new String[reflectParamTypes.length];
		
		reflectParameters = null;
		//方法的参数：常量去掉引号，其他取对象属性值
		for(int i=0;i<tmp.length;i++){
			reflectParamTypes[i] = String.class;//参数类型统一为String
			
			// A quoted constant loses its first and last characters, so "01" becomes 01. Anything
			// else is read as an attribute name of bizObj, and a null value becomes "".
			if(tmp[i].startsWith("\"") || tmp[i].startsWith("'")){//常量时
				tmp[i] = tmp[i].substring(1, tmp[i].length()-1);
			}else{
				if(bizObj.getAttribute(tmp[i]).getValue() == null){
					tmp[i] = "";
				}else{
					tmp[i] = bizObj.getAttribute(tmp[i]).getString();
				}
			}
			
			reflectParameterArray[i] = tmp[i];
			// Starting from null lets the first argument go in without a leading comma, so CodeNo
			// value C1 with "01" gives C1,01.
			if(reflectParameters==null){	
				reflectParameters = tmp[i];
			}else{
				reflectParameters += ","+tmp[i];
			}			
		
		}
	}

}
