package com.velvora.asquery.model;

/**
 * One item of a query form: the field name, its value, type ("String"/"Number"/"Date"), usage
 * ("Where"/"Like"), operator, the form key it came from, and its order.
 */
public class ASQueryItem {
	private String name;
	private String value;
	private String type;
	private String usage;
	private String operator;
	/**
	 * The whole form key, such as O.AMT;Number;Where;>=, that the item was read from.
	 */
	private String content;
	private int order;
	
	/**
	 * Takes every field at once; afterwards only name and value can be changed, and order has no
	 * getter.
	 */
	public ASQueryItem(String name, String value, String type, String usage, String operator, String content, int order){
		this.name = name;
		this.value = value;
		this.type = type;
		this.usage = usage;
		this.operator = operator;
		this.content = content;
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getOperator() {
		return operator;
	}

	public String getContent() {
		return content;
	}
}
