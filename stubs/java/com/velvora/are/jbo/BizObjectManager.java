/*
 * Stand-in for the platform (ARE): stores and finds the objects of one class
 * (impl.BizObjectTableMapper, on a table).
 */
package com.velvora.are.jbo;

public interface BizObjectManager {

	/** The object of that key, or null. */
	BizObject getObject(Object key) throws JBOException;

	BizObject newObject() throws JBOException;

	/** Inserts a new object (a new UUID for an empty key) or updates a stored one. */
	void saveObject(BizObject bo) throws JBOException;

	BizObjectQuery createQuery(String ql) throws JBOException;

	BizObjectClass getManagedClass();

	String getId();
}
