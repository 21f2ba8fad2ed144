/*
 * Declares login, logout and lookup of the current user and their roles.
 */
package com.cytalia.core.services;

import com.cytalia.core.domain.User;

import java.util.List;

public interface IAuthService  {
	User authenticate(String login, String password);
	void logout();
	User getUser();
	List<String> getUserRoles();
}
