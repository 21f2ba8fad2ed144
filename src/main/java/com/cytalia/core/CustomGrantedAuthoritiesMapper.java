/*
 * Maps the authorities returned by LDAP to the application's own two roles. Every user gets
 * Role.USER, and Role.ADMIN is added when any incoming authority name is in adminRolesSet, which
 * setAdminRoles fills from a comma-separated value.
 */
package com.cytalia.core;

import com.cytalia.core.domain.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;

/**
 * LDAP Authority mapper.
 * Return USER role if user exists. Return ADMIN role if one of defined roles exists.
 *
 */
public class CustomGrantedAuthoritiesMapper implements GrantedAuthoritiesMapper {
	private static final Logger log = LoggerFactory.getLogger(CustomGrantedAuthoritiesMapper.class);
	/**
	 * Static, so names from every instance's setAdminRoles call accumulate in one shared set.
	 */
	static final Set<String> adminRolesSet = new HashSet<String>();
	String adminRoles;

	@Override
	public Collection<? extends GrantedAuthority> mapAuthorities(
			Collection<? extends GrantedAuthority> authorities) {
		List<GrantedAuthority> mappedAuthorities = new ArrayList<GrantedAuthority>();
		mappedAuthorities.add(new SimpleGrantedAuthority(Role.USER));

		for (GrantedAuthority authority : authorities) {
			// Exact, case-sensitive match; the break keeps ADMIN from being added twice.
			if (adminRolesSet.contains(authority.getAuthority())) {
				mappedAuthorities.add(new SimpleGrantedAuthority(Role.ADMIN));
				log.info("Admin role granted");
				break;
			}
		}

		return mappedAuthorities;
	}


	public String getAdminRoles() {
		return adminRoles;
	}

	public void setAdminRoles(String adminRoles) {
		this.adminRoles = adminRoles;
		// With no configured value, an authority named exactly Role.ADMIN grants admin; "a, b"
		// instead adds "a" and "b" after trimming.
		if (adminRoles == null || adminRoles.trim().length() == 0) {
			adminRolesSet.add(Role.ADMIN);
			return;
		}

		String[] split = adminRoles.split(",");
		if (split == null) {
			return;
		}

		for (String e : split) {
			adminRolesSet.add(e.trim());
		}
	}

}
