/*
 * Tests the application with ldap.url pointing at a directory loaded from LdapDirectoryStub. After
 * each test, reset logs out, reloads the stub entries and clears the cache, so every test starts
 * from the same data and sees no other test's changes. The checks cover the shortened download,
 * single connect strings, a failing directory, search, admin-only changes and the licence state.
 */
package com.cytalia.core;

import static org.junit.Assert.*;

import com.cytalia.core.domain.LicInfo;
import com.cytalia.core.domain.Response;
import com.cytalia.core.domain.TnsDomain;
import com.cytalia.core.domain.TnsFilter;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.services.IAuthService;
import com.cytalia.core.services.ITnsNamesCacheService;
import com.cytalia.core.services.ITnsNamesService;

import java.util.Arrays;

import ldapstub.LdapDirectoryStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application on the directory stand-in of stubs/ (12 entries, no licence), local users.
 */
public class LdapWebAppTest extends WebAppTestSupport {
	static ITnsNamesCacheService cache;
	static ITnsNamesService tns;
	static IAuthService auth;

	@BeforeClass
	public static void startApp() throws Exception {
		start("ldap.url=" + startDirectory());
		cache = bean("tnsNamesCacheService");
		tns = bean("tnsNamesService");
		auth = bean("authService");
	}

	/**
	 * The directory is restored before the cache is cleared, so the next read refills the cache
	 * from the restored entries; importFromLDIF with true first removes every entry, which also
	 * undoes directory.clear().
	 */
	@After
	public void reset() throws Exception {
		auth.logout();
		directory.importFromLDIF(true, LdapDirectoryStub.LDIF);
		cache.clearCache();
	}

	static TnsItem item(String code, String domain, String value) {
		TnsItem item = new TnsItem();
		item.setCode(code);
		item.setDomain(new TnsDomain(domain));
		item.setValue(value);
		return item;
	}

	@Test
	public void servesTheFirstTenEntriesWithoutLicence() throws Exception {
		String file = get("/tnsnames.ora?eol=unix", "curl");
		// Splitting on "=\n" gives one piece more than there are entry headers, so 11 pieces mean
		// 10 entries; eol=unix keeps every line end to \n.
		assertEquals(10, file.split("=\n").length - 1);
		assertTrue(file.startsWith("# DB01 database\nDB01.EXAMPLE.COM=\n(DESCRIPTION="));
		assertTrue(file.contains("DB10.EXAMPLE.NET=") && !file.contains("DB11"));
		assertTrue(file.endsWith("# SORRY, THIS LIST HAD TO BE MADE SHORTER!\n\n"));
	}

	@Test
	public void servesConnectStringsByCodeAndId() throws Exception {
		String value = "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=DB09-HOST.EXAMPLE.NET)(PORT=1521))"
				+ "(CONNECT_DATA=(SERVICE_NAME=DB09)))";
		assertEquals(value, get("/tnsnames.ora?code=db09", "curl"));
		assertEquals("jdbc:oracle:thin:@" + value, get("/tnsnames.ora?id=db09.example.net&type=jdbc", "curl"));
		// The ldap type gives an ldap URL made of the directory address, the entry code in lower
		// case and the domain as dc= parts, even when the id is written DB09.
		assertEquals("jdbc:oracle:thin:@ldap://127.0.0.1:10389/db09,cn=OracleContext,dc=example,dc=net",
				get("/tnsnames.ora?id=DB09.example.net&type=ldap", "curl"));
		// db12 is in the directory, as searchesAndReadsEntries shows, yet this lookup answers the
		// text NOT_FOUND rather than an HTTP error.
		assertEquals("NOT_FOUND", get("/tnsnames.ora?code=db12", "curl"));
	}

	@Test
	public void answersAnErrorWhenTheDirectoryFails() throws Exception {
		// Emptying both the directory and the cache makes the request read the empty directory,
		// which must give HTTP 500.
		directory.clear();
		cache.clearCache();
		assertEquals(500, open("/tnsnames.ora", "curl").getResponseCode());
	}

	@Test
	public void searchesAndReadsEntries() {
		TnsFilter filter = new TnsFilter();
		// The filter text need not be a bare code: "db04 database" still finds db04.example.com.
		filter.setCode("db04 database");
		assertEquals("db04.example.com", cache.getTnsItemList(filter, false).getList().get(0).getId());
		assertEquals(12, cache.getTnsItemList(null, true).getTotalCount());
		assertEquals("db12", cache.getTnsItem("db12.example.net", null, false).getCode());
		assertNull(cache.getTnsItem("db99.example.net", null, false));
	}

	@Test
	public void changesRenamesAndCreatesEntriesAsAdmin() {
		auth.authenticate("admin", "admin");
		TnsItem item = tns.findById("db02.example.com");
		item.setValue("(DESCRIPTION=(ADDRESS=(HOST=changed)))");
		item.setComment("changed");
		assertTrue(tns.updateTnsItem(item).getObject());
		assertEquals("changed", tns.findById("db02.example.com").getComment());

		// Changing the code of a loaded item renames it: db02.example.com disappears and its value
		// moves to db20.example.com.
		item.setCode("db20");
		assertTrue(tns.updateTnsItem(item).getObject());
		assertNull(tns.findById("db02.example.com"));
		assertEquals("(DESCRIPTION=(ADDRESS=(HOST=changed)))", tns.findById("db20.example.com").getValue());
		item.setCode("db03");
		// A rename onto the existing db03 is refused and leaves both db03 and db20 as they were.
		assertFalse(tns.updateTnsItem(item).getObject());
		assertTrue(tns.findById("db03.example.com").getValue().contains("db03-host"));
		assertNotNull(tns.findById("db20.example.com"));

		// Creating fails for the existing db01 and also for the new db30 while the domain holds
		// its current entries. After three example.com entries are deleted, the same db30 create
		// succeeds.
		assertFalse(tns.updateTnsItem(item("db01", "example.com", "(DESCRIPTION=)")).getObject());
		assertFalse(tns.updateTnsItem(item("db30", "example.com", "(DESCRIPTION=)")).getObject());
		assertNull(tns.findById("db30.example.com"));
		for (String id : Arrays.asList("db01.example.com", "db03.example.com", "db04.example.com")) {
			tns.delete(tns.findById(id));
		}
		assertTrue(tns.updateTnsItem(item("db30", "example.com", "(DESCRIPTION=)")).getObject());
		assertNotNull(tns.findById("db30.example.com"));
	}

	@Test
	public void deletesEntriesAsAdmin() {
		auth.authenticate("admin", "admin");
		assertFalse(tns.delete(tns.findById("db05.example.com")).isRequiresAuth());
		assertNull(tns.findById("db05.example.com"));
	}

	@Test
	public void refusesChangesWithoutAdmin() {
		TnsItem item = tns.findById("db06.example.com");
		item.setComment("changed");
		assertTrue(tns.updateTnsItem(item).isRequiresAuth());
		// user/user logs in without admin rights, and the refused delete also leaves the session
		// unauthenticated, as the next asserts show.
		auth.authenticate("user", "user");
		Response<Void> deleted = tns.delete(item);
		assertTrue(deleted.isRequiresAuth());
		assertFalse(auth.getUser().isAuthenticated());
		assertNotEquals("changed", tns.findById("db06.example.com").getComment());
	}

	@Test
	public void listsDomainsAndBaseNamesOfDbDomains() {
		// Domains come back with example.net second, and base names are the dc= form of each
		// domain.
		assertEquals("example.net", tns.getDomainList().get(1).getCode());
		assertEquals(Arrays.asList("dc=example,dc=com", "dc=example,dc=net"), tns.getBaseNamesList());
		assertTrue(tns.getTagList().isEmpty());
	}

	@Test
	public void hasAnEvaluationLicence() {
		LicInfo lic = tns.getLicInfo();
		assertEquals(LicInfo.LicType.EVALUATION, lic.getLicType());
		assertFalse(lic.isVerified());
	}
}
