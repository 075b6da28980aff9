/*
 * Stand-in for the platform (ARE): a query of the query language, run on the database. The SQL is
 * written from the parser's element sequence: class -> table alias, attribute -> alias.column,
 * parameter -> ? bound to its value.
 */
package com.velvora.are.jbo;

import com.velvora.are.jbo.impl.BizObjectTableMapper;
import com.velvora.are.jbo.ql.Element;
import com.velvora.are.jbo.ql.JBOAttribute;
import com.velvora.are.jbo.ql.JBOClass;
import com.velvora.are.jbo.ql.Parser;
import com.velvora.are.lang.DataElement;
import com.velvora.are.sql.tools.SqlUtil;
import com.velvora.awe.Configure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BizObjectQuery {
	private final BizObjectTableMapper manager;
	private final String ql;
	private final Map<String, Object> parameters = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private QueryResult.Limit limit;

	public BizObjectQuery(BizObjectTableMapper manager, String ql) {
		this.manager = manager;
		this.ql = ql;
	}

	public BizObjectQuery setParameter(String name, Object value) {
		parameters.put(name, value);
		return this;
	}

	public BizObjectQuery setResultLimit(QueryResult.Limit limit) {
		this.limit = limit;
		return this;
	}

	public List<BizObject> getResultList(boolean forUpdate) throws JBOException {
		List<Object> values = new ArrayList<Object>();
		Map<String, DataElement> selected = new TreeMap<String, DataElement>(String.CASE_INSENSITIVE_ORDER);
		Map<String, AttributeUIHints> hints = new TreeMap<String, AttributeUIHints>(String.CASE_INSENSITIVE_ORDER);
		String sql = toSql(values, selected, hints);
		List<BizObject> list = new ArrayList<BizObject>();
		try (Connection conn = SqlUtil.getConnection(Configure.getDefaultDataSource());
				PreparedStatement ps = prepare(conn, sql, values)) {
			if (limit != null) ps.setMaxRows(limit.getStart() + limit.getSize());
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				DataElement[] columns = new DataElement[md.getColumnCount()];
				for (int i = 0; i < columns.length; i++) {
					String label = md.getColumnLabel(i + 1);
					columns[i] = selected.containsKey(label) ? selected.get(label) : new DataElement(label, label, DataElement.STRING, 0);
				}
				BizObjectClass resultClass = manager.getManagedClass().derive(columns, hints);
				for (int row = 0; rs.next(); row++) {
					if (limit != null && row < limit.getStart()) continue;
					BizObject bo = new BizObject(resultClass, true);
					for (int i = 0; i < columns.length; i++) {
						bo.getAttributes()[i].setValue(read(rs, i + 1, columns[i].getType()));
					}
					list.add(bo);
				}
			}
		} catch (SQLException e) {
			throw new JBOException(e.getMessage() + " [" + sql + "]", e);
		}
		return list;
	}

	/** The first object, or null. */
	public BizObject getSingleResult(boolean forUpdate) throws JBOException {
		List<BizObject> list = getResultList(forUpdate);
		return list.isEmpty() ? null : list.get(0);
	}

	public int getTotalCount() throws JBOException {
		List<Object> values = new ArrayList<Object>();
		String sql = "SELECT COUNT(*) FROM (" + toSql(values, new TreeMap<String, DataElement>(), new TreeMap<String, AttributeUIHints>()) + ") T";
		try (Connection conn = SqlUtil.getConnection(Configure.getDefaultDataSource());
				PreparedStatement ps = prepare(conn, sql, values); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new JBOException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/** Runs an update or delete; the number of rows changed. */
	public int executeUpdate() throws JBOException {
		List<Object> values = new ArrayList<Object>();
		return execute(toSql(values, new TreeMap<String, DataElement>(), new TreeMap<String, AttributeUIHints>()), values);
	}

	/** Runs an insert, update or delete with its ? marks bound to values; the number of rows changed. */
	public static int execute(String sql, List<Object> values) throws JBOException {
		try (Connection conn = SqlUtil.getConnection(Configure.getDefaultDataSource());
				PreparedStatement ps = prepare(conn, sql, values)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new JBOException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, List<Object> values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	private static Object read(ResultSet rs, int column, byte type) throws SQLException {
		Object value;
		switch (type) {
			case DataElement.INT: value = rs.getInt(column); break;
			case DataElement.LONG: value = rs.getLong(column); break;
			case DataElement.DOUBLE: value = rs.getDouble(column); break;
			case DataElement.BOOLEAN: value = rs.getBoolean(column); break;
			default: value = rs.getString(column);
		}
		return rs.wasNull() ? null : value;
	}

	/**
	 * Writes the SQL and gathers the values of its ? marks, and the attributes and hints of the
	 * select list. The table filter of the queried class, if any, joins the where clause.
	 */
	private String toSql(List<Object> values, Map<String, DataElement> selected, Map<String, AttributeUIHints> hints) throws JBOException {
		Parser parser = Parser.parseQuery(manager.getManagedClass(), ql);
		String filter = manager.getFilterColumn() == null ? null : "O." + manager.getFilterColumn() + "=?";
		StringBuilder sb = new StringBuilder();
		for (Element e : parser.getElementSequence()) {
			if (e.getType() == Element.CLASS) {
				JBOClass jc = (JBOClass) e;
				sb.append(mapper(jc.getName()).getTable()).append(' ').append(jc.getAlias());
			} else if (e.getType() == Element.ATTRIBUTE && ((JBOAttribute) e).getJboClass() != null) {
				JBOAttribute a = (JBOAttribute) e;
				BizObjectTableMapper m = mapper(a.getJboClass().getName());
				BizObjectClass c = m.getManagedClass();
				DataElement[] attributes = a.isExpression() ? c.getAttributes() : new DataElement[] { c.getAttribute(a.getName()) };
				for (int i = 0; i < attributes.length; i++) {
					String name = attributes[i].getName();
					if (i > 0) sb.append(", ");
					if (a.getUsedIn() != JBOAttribute.USED_IN_SET) sb.append(a.getClassAlias()).append('.');
					sb.append(m.getColumnOfAttribute(name));
					if (a.getUsedIn() == JBOAttribute.USED_IN_SELECT) {
						sb.append(" AS ").append(name);
						selected.put(name, attributes[i]);
						hints.put(name, c.getAttributeUIHint(name));
					}
				}
			} else if (e.getType() == Element.PARAMETER) {
				String name = e.getExpression().substring(1);
				if (!parameters.containsKey(name)) throw new JBOException("parameter " + name + " is not set [" + ql + "]");
				values.add(parameters.get(name));
				sb.append('?');
			} else if (filter != null && e.getOfficalExpression().matches("WHERE|GROUP|ORDER") && e.getType() == Element.KEYWORD) {
				boolean where = e.getOfficalExpression().equals("WHERE");
				sb.append("WHERE ").append(where ? "(" + filter + ") AND" : filter + " " + e.getOfficalExpression());
				values.add(manager.getFilterValue());
				filter = null;
			} else {
				sb.append(e.getOfficalExpression());
			}
			sb.append(' ');
		}
		if (filter != null) {
			sb.append("WHERE ").append(filter);
			values.add(manager.getFilterValue());
		}
		return sb.toString();
	}

	private static BizObjectTableMapper mapper(String className) throws JBOException {
		return (BizObjectTableMapper) JBOFactory.getFactory().getManager(className);
	}
}
