/*
 * Stand-in for the platform (ARE): a class named in a query, with its alias.
 */
package com.velvora.are.jbo.ql;

public class JBOClass extends Element {
	private final String name;
	private String alias;

	public JBOClass(String name, String alias) {
		super(CLASS, name);
		this.name = name;
		this.alias = alias;
	}

	/** The absolute name of the class. */
	public String getName() {
		return name;
	}

	@Override
	public String getOfficalExpression() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	void setAlias(String alias) {
		this.alias = alias;
	}
}
