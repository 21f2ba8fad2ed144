/*
 * Enumerates the connect-string forms, each tied to the template file name that getFileName
 * returns for it.
 */
package com.cytalia.core.domain;

import java.io.Serializable;

public enum ConnectTemplType implements Serializable {
	SERVICE_NAME("connectstring_by_service_name.ftl"),
	SID("connectstring_by_sid.ftl"),
	ADDRESS_LIST("connectstring_by_address_list.ftl"),
	
	;


	ConnectTemplType(String fileName) {
		this.fileName = fileName;
	}
	 String fileName;
	 
	public String getFileName() {
		return fileName;
	}
}
