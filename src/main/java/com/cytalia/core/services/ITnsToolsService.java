package com.cytalia.core.services;

import com.cytalia.core.domain.ConnectTemplInfo;
import com.cytalia.core.domain.TnsItem;

public interface ITnsToolsService {

	/**
	 * Converts the raw tns items values like: \(A+B\) -&gt; (A+B) BIN\$auq7ebBnQFi3PjHvRwUd3Q==\$0
	 * -&gt; BIN$auq7ebBnQFi3PjHvRwUd3Q==$0
	 */
	String convertTnsValue(String value);

	String getUserMessage();

	String getJdbcConnectString(TnsItem item);

	String getJdbcWithLdapConnectString(TnsItem item, String[] ldapServers);

	String getConnectTemplateString(ConnectTemplInfo connectTemplInfo);

	boolean connectToOracle(String connectionString);
}
