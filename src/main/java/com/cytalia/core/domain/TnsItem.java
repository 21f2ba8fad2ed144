package com.cytalia.core.domain;

import java.io.Serializable;

public class TnsItem implements Serializable {
	private static final long serialVersionUID = -5034417738398816625L;

	// code + "." + domain code
	String id;
	String code;
	TnsDomain domain;
	String value;
	String comment;
	String jdbcValue;
	String jdbcLdapValue;

	public TnsItem() {
	}

	public TnsItem(String code, TnsDomain domain, String value) {
		this.id = code + "." + domain.getCode();
		this.code = code;
		this.domain = domain;
		this.value = value;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the domain
	 */
	public TnsDomain getDomain() {
		return domain;
	}

	/**
	 * @param domain the domain to set
	 */
	public void setDomain(TnsDomain domain) {
		this.domain = domain;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the jdbcValue
	 */
	public String getJdbcValue() {
		return jdbcValue;
	}

	/**
	 * @param jdbcValue the jdbcValue to set
	 */
	public void setJdbcValue(String jdbcValue) {
		this.jdbcValue = jdbcValue;
	}

	/**
	 * @return the jdbcLdapValue
	 */
	public String getJdbcLdapValue() {
		return jdbcLdapValue;
	}

	/**
	 * @param jdbcLdapValue the jdbcLdapValue to set
	 */
	public void setJdbcLdapValue(String jdbcLdapValue) {
		this.jdbcLdapValue = jdbcLdapValue;
	}
}
