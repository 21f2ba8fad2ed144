/*
 * Runs one log-in test against whichever directory a subclass starts in its @BeforeClass through
 * startWithDirectory, and the bean lookups need that running application. An admin update of
 * db01.example.com must be saved. A plain user's update must be answered with requiresAuth and
 * must leave the admin's comment. A wrong password or an unknown login must not authenticate.
 */
package com.cytalia.core;

import static org.junit.Assert.*;

import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.User;
import com.cytalia.core.services.IAuthService;
import com.cytalia.core.services.ITnsNamesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Log-in against the users and groups of the directory stand-in: tnsadmin (admin1) is an administrator, tnsuser
 * (user1) is not. The subclasses start the application with authentication=LDAP or AD.
 */
public abstract class DirectoryAuthTestSupport extends WebAppTestSupport {
	static void startWithDirectory(String authentication, String authUrlPath, String... confLines) throws Exception {
		String url = startDirectory();
		List<String> lines = new ArrayList<String>(Arrays.asList("authentication=" + authentication,
				"ldap.url=" + url, "auth.url=" + url + authUrlPath));
		lines.addAll(Arrays.asList(confLines));
		start(lines.toArray(new String[0]));
	}

	@Test
	public void logsInAgainstTheDirectory() {
		IAuthService auth = bean("authService");
		ITnsNamesService tns = bean("tnsNamesService");

		User admin = auth.authenticate("tnsadmin", "admin1");
		assertTrue(admin.isAuthenticated() && admin.isAdmin());
		TnsItem item = tns.findById("db01.example.com");
		item.setComment("by tnsadmin");
		assertTrue(tns.updateTnsItem(item).getObject());
		assertEquals("by tnsadmin", tns.findById("db01.example.com").getComment());
		auth.logout();
		assertFalse(auth.getUser().isAuthenticated());

		User user = auth.authenticate("tnsuser", "user1");
		assertTrue(user.isAuthenticated());
		assertFalse(user.isAdmin());
		// The item fetched as admin is reused, so the refused save must leave the stored comment
		// at "by tnsadmin".
		item.setComment("by tnsuser");
		assertTrue(tns.updateTnsItem(item).isRequiresAuth());
		assertEquals("by tnsadmin", tns.findById("db01.example.com").getComment());

		assertFalse(auth.authenticate("tnsadmin", "wrong").isAuthenticated());
		assertFalse(auth.authenticate("nobody", "admin1").isAuthenticated());
	}
}
