/*
 * Stand-in for the platform (ARE): the manager of a class whose objects are rows of one table.
 */
package com.velvora.are.jbo.impl;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BizObjectTableMapper implements BizObjectManager {
	private final BizObjectClass managedClass;
	private final String table;
	private final String key;
	private final Map<String, String> columns = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final String filterColumn;
	private final String filterValue;

	/** columns: the column of each attribute; filterColumn and filterValue may be null. */
	public BizObjectTableMapper(BizObjectClass managedClass, String table, String key, Map<String, String> columns,
			String filterColumn, String filterValue) {
		this.managedClass = managedClass;
		this.table = table;
		this.key = key;
		this.columns.putAll(columns);
		this.filterColumn = filterColumn;
		this.filterValue = filterValue;
	}

	public String getTable() {
		return table;
	}

	public String getColumnOfAttribute(String attribute) {
		return columns.get(attribute);
	}

	/** The column that tells this class's rows from others in a shared table, or null. */
	public String getFilterColumn() {
		return filterColumn;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public BizObject getObject(Object keyValue) throws JBOException {
		return createQuery(key + "=:KeyValue").setParameter("KeyValue", keyValue).getSingleResult(false);
	}

	public BizObject newObject() throws JBOException {
		return new BizObject(managedClass, false);
	}

	public void saveObject(BizObject bo) throws JBOException {
		DataElement keyAttribute = bo.getAttribute(key);
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		if (!bo.isStored() && (keyAttribute.isNull() || keyAttribute.getString().isEmpty())) {
			keyAttribute.setValue(UUID.randomUUID().toString());
		}
		for (DataElement de : bo.getAttributes()) {
			if (columns.containsKey(de.getName()) && (!bo.isStored() || de != keyAttribute)) {
				names.add(columns.get(de.getName()));
				values.add(de.getValue());
			}
		}
		String sql;
		if (bo.isStored()) {
			sql = "UPDATE " + table + " SET " + String.join("=?, ", names) + "=? WHERE " + columns.get(key) + "=?";
			values.add(keyAttribute.getValue());
		} else {
			sql = "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + "?, ".repeat(names.size() - 1) + "?)";
		}
		BizObjectQuery.execute(sql, values);
		bo.setStored(true);
	}

	public BizObjectQuery createQuery(String ql) throws JBOException {
		return new BizObjectQuery(this, ql);
	}

	public BizObjectClass getManagedClass() {
		return managedClass;
	}

	public String getId() {
		return managedClass.getAbsoluteName();
	}
}
