package com.cytalia.core.domain;

import java.io.Serializable;

public class TnsFilter  implements Serializable{
	private static final long serialVersionUID = 992329305169891613L;
	
	String code;
	boolean requestUserMessage;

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
	 * @return the requestUserMessage
	 */
	public boolean isRequestUserMessage() {
		return requestUserMessage;
	}

	/**
	 * @param requestUserMessage the requestUserMessage to set
	 */
	public void setRequestUserMessage(boolean requestUserMessage) {
		this.requestUserMessage = requestUserMessage;
	}
	
	
}
