/*
 * Stand-in for the platform (ARE): parses the query language, SQL over classes. "O" is the queried
 * class; other classes are named absolutely with an alias ("left join jbo.x.Y R on R.K=O.K");
 * attributes are "alias.NAME" or a bare NAME of O; values are :Name parameters or literals. A text
 * without SELECT, UPDATE or DELETE is the where clause of "select * from O".
 */
package com.velvora.are.jbo.ql;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.DataElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {
	public static final int SELECT = 1, UPDATE = 2, DELETE = 3;

	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "DISTINCT", "FROM", "WHERE",
			"AND", "OR", "NOT", "LIKE", "IN", "IS", "NULL", "BETWEEN", "EXISTS", "ORDER", "GROUP", "BY", "HAVING", "ASC",
			"DESC", "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "JOIN", "ON", "AS", "UPDATE", "SET", "DELETE",
			"CASE", "WHEN", "THEN", "ELSE", "END", "UNION", "ALL", "ESCAPE"));
	// 1 text literal, 2 parameter, 3 number, 4 name, 5 operator, 6 any other sign
	private static final Pattern TOKEN = Pattern.compile("\\s*(?:('(?:[^']|'')*')|(:\\w+)|(\\d+(?:\\.\\d+)?)"
			+ "|([\\p{L}_]\\w*(?:\\.\\w+)*(?:\\.\\*)?)|(<>|>=|<=|!=|\\|\\||[=<>+\\-*/%])|(\\S))");

	private final List<Element> elements = new ArrayList<Element>();
	private int queryType;

	public static Parser createParser() {
		return new Parser();
	}

	public static Parser parseQuery(BizObjectClass clazz, String ql) throws JBOException {
		Parser p = createParser();
		p.parse(clazz, ql);
		return p;
	}

	public static JBOAttribute createJBOAttribute(String name) {
		return new JBOAttribute(name, null, name);
	}

	public Element[] getElementSequence() {
		return elements.toArray(new Element[0]);
	}

	/** 1 select, 2 update, 3 delete. */
	public int getQueryType() {
		return queryType;
	}

	public void parse(BizObjectClass clazz, String ql) throws JBOException {
		elements.clear();
		String text = ql == null ? "" : ql.trim();
		if (!text.matches("(?is)(select|update|delete)\\b.*")) {
			text = "select * from O" + (text.isEmpty() ? "" : " where " + text);
		}
		List<JBOClass> classes = new ArrayList<JBOClass>();
		List<JBOAttribute> attributes = new ArrayList<JBOAttribute>();
		boolean classContext = false;
		int usedIn = JBOAttribute.USED_IN_CONDITION;
		Matcher m = TOKEN.matcher(text);
		int pos = 0;
		while (pos < text.length() && m.find(pos) && m.start() == pos) {
			pos = m.end();
			if (m.group(1) != null || m.group(3) != null) {
				elements.add(new Element(Element.LITERAL, m.group().trim()));
			} else if (m.group(2) != null) {
				elements.add(new Element(Element.PARAMETER, m.group(2)));
			} else if (m.group(4) != null) {
				String word = m.group(4);
				String upper = word.toUpperCase();
				if (KEYWORDS.contains(upper)) {
					if (queryType == 0) queryType = upper.equals("UPDATE") ? UPDATE : upper.equals("DELETE") ? DELETE : SELECT;
					if (upper.equals("SELECT")) {
						usedIn = JBOAttribute.USED_IN_SELECT;
					} else if (upper.equals("WHERE") || upper.equals("ON") || upper.equals("HAVING")) {
						usedIn = JBOAttribute.USED_IN_CONDITION;
					} else if (upper.equals("ORDER") || upper.equals("GROUP")) {
						usedIn = JBOAttribute.USED_IN_ORDER;
					} else if (upper.equals("SET")) {
						usedIn = JBOAttribute.USED_IN_SET;
					}
					if (upper.equals("AS") && classContext) continue;
					classContext = upper.equals("FROM") || upper.equals("JOIN") || upper.equals("UPDATE");
					elements.add(new Element(Element.KEYWORD, word));
				} else if (text.substring(pos).trim().startsWith("(")) {
					elements.add(new Element(Element.FUNCTION, word));
				} else if (classContext) {
					Element last = elements.isEmpty() ? null : elements.get(elements.size() - 1);
					if (last instanceof JBOClass && ((JBOClass) last).getAlias() == null) {
						((JBOClass) last).setAlias(word);
					} else {
						boolean main = word.equalsIgnoreCase("O") || word.equals(clazz.getAbsoluteName());
						JBOClass jc = new JBOClass(main ? clazz.getAbsoluteName() : JBOFactory.getBizObjectClass(word).getAbsoluteName(),
								word.equalsIgnoreCase("O") ? "O" : null);
						classes.add(jc);
						elements.add(jc);
					}
				} else {
					int dot = word.lastIndexOf('.');
					JBOAttribute attr = new JBOAttribute(word.substring(dot + 1), dot < 0 ? "O" : word.substring(0, dot), word);
					attr.setUsedIn(usedIn);
					attributes.add(attr);
					elements.add(attr);
				}
			} else if (m.group(5) != null) {
				Element last = elements.isEmpty() ? null : elements.get(elements.size() - 1);
				if (m.group(5).equals("*") && usedIn == JBOAttribute.USED_IN_SELECT && last != null
						&& (last.getType() == Element.KEYWORD || ",".equals(last.getExpression()))) {
					JBOAttribute attr = new JBOAttribute("*", "O", "*");
					attributes.add(attr);
					elements.add(attr);
				} else {
					elements.add(new Element(Element.OPERATOR, m.group(5)));
				}
			} else {
				elements.add(new Element(Element.PUNCTUATION, m.group(6)));
			}
		}
		for (JBOClass jc : classes) {
			if (jc.getAlias() == null) jc.setAlias(jc.getName().substring(jc.getName().lastIndexOf('.') + 1));
		}
		for (JBOAttribute attr : attributes) {
			for (JBOClass jc : classes) {
				if (!jc.getAlias().equalsIgnoreCase(attr.getClassAlias())) continue;
				DataElement de = JBOFactory.getBizObjectClass(jc.getName()).getAttribute(attr.getName());
				if (attr.isExpression()) attr.resolve(jc, "*", null);
				else if (de != null) attr.resolve(jc, de.getName(), de.getLabel());
			}
			if (attr.getJboClass() == null) attr.resolve(null, attr.getExpression(), null);
		}
	}
}
