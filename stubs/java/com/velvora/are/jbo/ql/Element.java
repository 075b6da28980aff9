/*
 * Stand-in for the platform (ARE): one element of a parsed query. Types: 0 keyword, 1 operator,
 * 2 literal, 3 punctuation, 4 class, 5 attribute, 6 parameter, 7 function name.
 */
package com.velvora.are.jbo.ql;

public class Element {
	public static final int KEYWORD = 0, OPERATOR = 1, LITERAL = 2, PUNCTUATION = 3, CLASS = 4, ATTRIBUTE = 5, PARAMETER = 6, FUNCTION = 7;

	private final int type;
	protected String expression;

	public Element(int type, String expression) {
		this.type = type;
		this.expression = expression;
	}

	public int getType() {
		return type;
	}

	/** As written in the query. */
	public String getExpression() {
		return expression;
	}

	/** As written in SQL: keywords in upper case. */
	public String getOfficalExpression() {
		return type == KEYWORD ? expression.toUpperCase() : expression;
	}
}
