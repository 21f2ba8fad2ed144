package com.cytalia.core.services;

import com.cytalia.core.domain.TnsFilter;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.TnsItemListResult;

public interface ITnsNamesCacheService  {
	void clearCache();

	String getFileData(boolean includeTnsComments, boolean includeOnlySelectedTags);

	
	/**
	 * Generates a raw connect string from a template and a tns string.
	 */
	String getRawConnectString(final String tnsTemplate, final String tnsString);

	
	/**
	 * Creates a JDBC connection string targeting the provided host.
	 */
	String getJdbcConnectString(String host, final String user);
	
	/**
	 * Creates a JDBC connection string using the LDAP connection string, targeting the provided host.
	 */
	String getJdbcWithLdapConnectString(String host, String user);
	
	boolean updateRemoteTnsNamesFile();
	
	/**
	 * @return the ldapServerUrl
	 */
	String getLdapServerUrl();

	/**
	 * @param ldapServerUrl the ldapServerUrl to set
	 */
	void setLdapServerUrl(String ldapServerUrl);
	
	String getUpdateScriptPath();

	
	void setUpdateScriptPath(String updateScriptPath);

	/**
	 * Returns the tnsnames entry for the given code.
	 */
	TnsItem getTnsItem(String code, String user, boolean includeTnsComments);
	
	TnsItemListResult getTnsItemList(TnsFilter filter, boolean includeTnsComments);
}
