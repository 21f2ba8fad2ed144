/*
 * Maps an LDAP entry to user details just as the Spring LDAP mapper does, except that upper-case
 * conversion is switched on before each mapping.
 */
package com.cytalia.core;

import java.util.Collection;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.LdapUserDetailsMapper;

public class CustomUserDetailsContextMapper extends LdapUserDetailsMapper {

	@Override
	public UserDetails mapUserFromContext(DirContextOperations ctx, String username,
										  Collection<? extends GrantedAuthority> authorities) {
		setConvertToUpperCase(true);
		return super.mapUserFromContext(ctx, username, authorities);
	}
}
