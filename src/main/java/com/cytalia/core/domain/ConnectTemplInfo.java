package com.cytalia.core.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of the connect string templates, see {@link ConnectTemplType}.
 */
public class ConnectTemplInfo implements Serializable {
	private static final long serialVersionUID = 1466028557702418953L;

	ConnectTemplType connectTemplType;
	String host;
	String port;
	String serviceName;
	String sid;
	// hosts of the address list
	List<String> hosts;

	/**
	 * @return the template values by name
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("host", host);
		map.put("port", port);
		map.put("serviceName", serviceName);
		map.put("sid", sid);
		map.put("hosts", hosts);
		return map;
	}

	/**
	 * @return the connectTemplType
	 */
	public ConnectTemplType getConnectTemplType() {
		return connectTemplType;
	}

	/**
	 * @param connectTemplType the connectTemplType to set
	 */
	public void setConnectTemplType(ConnectTemplType connectTemplType) {
		this.connectTemplType = connectTemplType;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return the sid
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * @param sid the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * @return the hosts
	 */
	public List<String> getHosts() {
		return hosts;
	}

	/**
	 * @param hosts the hosts to set
	 */
	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}
}
