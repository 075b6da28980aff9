/*
 * Stand-in for the platform (ARE): what bounds a query's result.
 */
package com.velvora.are.jbo;

public class QueryResult {

	/** Keeps size rows from row start (0 is the first); the stand-in knows one type of limit. */
	public static class Limit {
		private final int start;
		private final int size;

		public Limit(int type, int start, int size) {
			this.start = start;
			this.size = size;
		}

		public int getStart() {
			return start;
		}

		public int getSize() {
			return size;
		}
	}
}
