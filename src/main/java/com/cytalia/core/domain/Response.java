package com.cytalia.core.domain;

import java.io.Serializable;

public class Response<T> implements Serializable {
	private static final long serialVersionUID = 3355108765640919184L;

	boolean requiresAuth;
	T object;

	/**
	 * @return the requiresAuth
	 */
	public boolean isRequiresAuth() {
		return requiresAuth;
	}

	/**
	 * @param requiresAuth the requiresAuth to set
	 */
	public void setRequiresAuth(boolean requiresAuth) {
		this.requiresAuth = requiresAuth;
	}

	/**
	 * @return the object
	 */
	public T getObject() {
		return object;
	}

	/**
	 * @param object the object to set
	 */
	public void setObject(T object) {
		this.object = object;
	}
}
