/*
 * Holds five strings supplied either through the five-argument constructor or the setters: an
 * absolute name, an alias, a default marker, a join clause and a filter clause. No accessor
 * validates, combines or derives anything from them, and it is Serializable, so instances can be
 * copied by Java serialization.
 */
package com.velvora.asquery.model;

import java.io.Serializable;

public class JBORelatedClass implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The no-argument constructor leaves all five fields null until a setter runs.
	 */
	private String absoluteName;
	private String alias;
	/**
	 * Kept as a String, not a boolean; nothing here reads or interprets its value.
	 */
	private String isDefault;
	private String joinClause;
	private String filterClause;
	
	public JBORelatedClass(){
	
	}
	
	public JBORelatedClass(String absoluteName,String alias,String isDefault,String joinClause,String filterClause){
		this.absoluteName = absoluteName;
		this.alias = alias;
		this.isDefault = isDefault;
		this.joinClause  = joinClause;
		this.filterClause  = filterClause  ;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getAbsoluteName() {
		return absoluteName;
	}

	public void setAbsoluteName(String absoluteName) {
		this.absoluteName = absoluteName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getJoinClause() {
		return joinClause;
	}

	public void setJoinClause(String joinClause) {
		this.joinClause = joinClause;
	}

	public String getFilterClause() {
		return filterClause;
	}

	public void setFilterClause(String filterClause) {
		this.filterClause = filterClause;
	}
	
}
