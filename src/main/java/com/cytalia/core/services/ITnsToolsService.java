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

	String getJdbcConnectString(TnsItem t4l);

	String getJdbcWithLdapConnectString(TnsItem tnsItem, String[] controlServers);

	String getConnectTemplateString(ConnectTemplInfo cti);

	boolean connectToOracle(String connectionString);
}
