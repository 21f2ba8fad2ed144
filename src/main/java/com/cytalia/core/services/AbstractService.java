/*
 * Gives services a view of the caller taken from the Spring Security context. getUser builds a
 * User and fills its roles from getUserRoles, and checkAdmin uses that User to flag a response as
 * needing authentication. Admin authority names come from a comma list passed to setAdminRoles and
 * are kept in a set shared by all instances.
 */
package com.cytalia.core.services;

import com.cytalia.core.domain.Response;
import com.cytalia.core.domain.Role;
import com.cytalia.core.domain.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

public abstract class AbstractService {
	private static Logger logger = LoggerFactory
			.getLogger(AbstractService.class);

	String adminRoles;
	/**
	 * Static, so every service instance reads and adds to the same set; entries are only ever
	 * added, never removed.
	 */
	static final Set<String> adminRolesSet = new HashSet<String>();
	
	
	public User getUser() {
		User u = new User();
		u.setAuthenticated(false);
		Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();
		if (authentication == null) {
			logger.info("Authentication not set");
			return u;
		}
		Object principal = authentication.getPrincipal();
		if (principal == null) {
			logger.info("Principal not set");
			return u;
		}
		if (principal instanceof UserDetails) {
			u.setLogin(((UserDetails) principal).getUsername());
			u.setUserRoles(getUserRoles());
			u.setAdmin(u.getUserRoles().contains(Role.ADMIN));
			u.setAuthenticated(true);
			logger.debug("User {} logged, is admin: {}", u.getLogin(), u.isAdmin());
			return u;
		}
		// A principal that is not a UserDetails yields null rather than an unauthenticated User.
		return null;
	}



	/**
	 * Logged user roles.
	 */
	public List<String> getUserRoles() {
		List<String> roles = new ArrayList<String>();
		Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();
		if (authentication == null) {
			return roles;
		}

		// Any present authentication gets ROLE_USER, even when the principal is not a UserDetails.
		roles.add(Role.USER);
		// user logged
		Object principal = authentication.getPrincipal();
		if (principal instanceof UserDetails) {
			UserDetails ud = (UserDetails) principal;
			Collection<? extends GrantedAuthority> a = ud.getAuthorities();
			for (GrantedAuthority ga : a) {
				// ADMIN is added once per matching authority, so two matching authorities put it
				// in the list twice.
				if(adminRolesSet.contains(ga.getAuthority())) {
					roles.add(Role.ADMIN);
				}
			}
		}
		return roles;
	}

	public String getAdminRoles() {
		return adminRoles;
	}

	public void setAdminRoles(String adminRoles) {
		this.adminRoles = adminRoles;
		// Example: " admin, sup " splits into " admin" and " sup ", which are stored trimmed as
		// admin and sup.
		String[] roles = adminRoles == null ? null : adminRoles.split(",");
		if(roles == null) return;
		for(String role : roles) {
			adminRolesSet.add(role.trim());
		}
	}

	public User checkAdmin(Response<?> res) {
		User u = getUser();
		// A null user and a non-admin both require auth; only a non-null non-admin also has its
		// session authentication cleared.
		res.setRequiresAuth(u == null || ! u.isAdmin());
		if(u != null && ! u.isAdmin()) { //close session if user is not administrator
			 SecurityContextHolder.getContext().setAuthentication(null);
		}
		return u;
	}
}
