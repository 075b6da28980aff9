/*
 * Stand-in for the platform (ARE): an attribute named in a query. An attribute type of 2 is a name
 * that no class of the query holds, written as it stands.
 */
package com.velvora.are.jbo.ql;

public class JBOAttribute extends Element {
	public static final int USED_IN_SELECT = 0, USED_IN_CONDITION = 1, USED_IN_ORDER = 2, USED_IN_SET = 3;

	private String name;
	private final String classAlias;
	private JBOClass jboClass;
	private int usedIn;
	private int attributeType = 2;
	private String label;

	JBOAttribute(String name, String classAlias, String expression) {
		super(ATTRIBUTE, expression);
		this.name = name;
		this.classAlias = classAlias;
	}

	public String getName() {
		return name;
	}

	public String getClassAlias() {
		return jboClass != null ? jboClass.getAlias() : classAlias;
	}

	public JBOClass getJboClass() {
		return jboClass;
	}

	public void setJboClass(JBOClass jboClass) {
		this.jboClass = jboClass;
		if (jboClass != null) attributeType = 0;
	}

	public int getUsedIn() {
		return usedIn;
	}

	public void setUsedIn(int usedIn) {
		this.usedIn = usedIn;
	}

	/** "*": all attributes of the class. */
	public boolean isExpression() {
		return "*".equals(name);
	}

	public int getAttributeType() {
		return attributeType;
	}

	public String getLabel() {
		return label;
	}

	/** Binds the attribute to a class of the query that holds it. */
	void resolve(JBOClass jboClass, String name, String label) {
		setJboClass(jboClass);
		this.name = name;
		this.label = label;
	}
}
