package com.cytalia.core.domain;

import java.io.Serializable;

public class TnsDomain implements Serializable {
	private static final long serialVersionUID = 7794419613086432211L;

	String code;

	public TnsDomain() {
	}

	public TnsDomain(String code) {
		this.code = code;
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
}
