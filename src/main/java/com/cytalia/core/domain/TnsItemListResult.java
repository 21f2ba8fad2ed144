package com.cytalia.core.domain;

import java.io.Serializable;
import java.util.List;

public class TnsItemListResult  implements Serializable{
	private static final long serialVersionUID = -3288807119271684294L;
	List<TnsItem> list;
	boolean limited;
	int totalCount;
	String userMessage;
	
	/**
	 * @return the list
	 */
	public List<TnsItem> getList() {
		return list;
	}
	/**
	 * @param list the list to set
	 */
	public void setList(List<TnsItem> list) {
		this.list = list;
	}
	/**
	 * @return the limited
	 */
	public boolean isLimited() {
		return limited;
	}
	/**
	 * @param limited the limited to set
	 */
	public void setLimited(boolean limited) {
		this.limited = limited;
	}
	/**
	 * @return the totalCount
	 */
	public int getTotalCount() {
		return totalCount;
	}
	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * @return the userMessage
	 */
	public String getUserMessage() {
		return userMessage;
	}
	/**
	 * @param userMessage the userMessage to set
	 */
	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}
}
