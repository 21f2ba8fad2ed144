package com.cytalia.core.services;

import com.cytalia.core.domain.TnsFilter;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.TnsItemListResult;

public interface ITnsNamesCacheService  {
	void clearCache();

	String getFileData(boolean useCache, boolean linuxEol);

	
	/**
	 * Returns the raw connect string of the item with the given id or code.
	 */
	String getRawConnectString(final String id, final String code);

	
	/**
	 * Returns the JDBC connect string of the item with the given id or code.
	 */
	String getJdbcConnectString(String id, final String code);
	
	/**
	 * Returns the JDBC connect string through the LDAP servers of the item with the given id or code.
	 */
	String getJdbcWithLdapConnectString(String id, String code);
	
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
	 * Returns the tnsnames entry for the given id or code.
	 */
	TnsItem getTnsItem(String id, String code, boolean useCache);
	
	TnsItemListResult getTnsItemList(TnsFilter filter, boolean useCache);
}
