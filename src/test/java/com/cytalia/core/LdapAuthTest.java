/*
 * Runs the inherited log-in test with authentication=LDAP, user DNs under ou=people and groups
 * under ou=groups.
 */
package com.cytalia.core;

import org.junit.BeforeClass;

public class LdapAuthTest extends DirectoryAuthTestSupport {

	@BeforeClass
	public static void startApp() throws Exception {
		startWithDirectory("LDAP", "/dc=example,dc=com", "auth.userDnPattern=uid={0},ou=people", "auth.groupSearchBase=ou=groups",
				"adminRoles=ROLE_TNSADMINS");
	}
}
