/*
 * Stand-in for the platform (ARE): the objects of a query, one by one.
 */
package com.velvora.are.jbo.util;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;

import java.util.Iterator;

public class BizObjectIterator {
	private final BizObjectQuery query;
	private Iterator<BizObject> rows;

	public BizObjectIterator(BizObjectQuery query) {
		this.query = query;
	}

	/** The next object, or null at the end. */
	public BizObject next() throws JBOException {
		if (rows == null) rows = query.getResultList(false).iterator();
		return rows.hasNext() ? rows.next() : null;
	}
}
