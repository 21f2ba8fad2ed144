/*
 * Runs the inherited directory log-in test with authentication=AD and admin role TnsAdmins.
 */
package com.cytalia.core;

import org.junit.BeforeClass;

public class AdAuthTest extends DirectoryAuthTestSupport {

	@BeforeClass
	public static void startApp() throws Exception {
		startWithDirectory("AD", "/", "auth.domain=example.com", "adminRoles=TnsAdmins");
	}
}
