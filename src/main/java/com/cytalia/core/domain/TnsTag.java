package com.cytalia.core.domain;

import java.io.Serializable;

public class TnsTag implements Serializable {
	private static final long serialVersionUID = -2271935836245908707L;

	String code;

	public TnsTag() {
	}

	public TnsTag(String code) {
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
