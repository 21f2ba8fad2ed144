/*
 * Tests the application on its mock entries, with users from the local users file. Services are
 * looked up once, and after each test only the log-in is undone. Entries, tags and files changed
 * by one test therefore stay for the rest of the class, so tests that count compare before and
 * after rather than fixed totals.
 */
package com.cytalia.core;

import static org.junit.Assert.*;

import com.cytalia.core.domain.ConnectTemplInfo;
import com.cytalia.core.domain.ConnectTemplType;
import com.cytalia.core.domain.LicInfo;
import com.cytalia.core.domain.TnsDomain;
import com.cytalia.core.domain.TnsFilter;
import com.cytalia.core.domain.TnsItem;
import com.cytalia.core.domain.TnsTag;
import com.cytalia.core.domain.User;
import com.cytalia.core.domain.VerInfo;
import com.cytalia.core.services.IAuthService;
import com.cytalia.core.services.ILicService;
import com.cytalia.core.services.ITnsNamesCacheService;
import com.cytalia.core.services.ITnsNamesService;
import com.cytalia.core.services.ITnsToolsService;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application on the mock directory (TNSMOCK=true) with the local users file.
 */
public class MockWebAppTest extends WebAppTestSupport {
	static ITnsNamesCacheService cache;
	static ITnsNamesService tns;
	static ITnsToolsService tools;
	static IAuthService auth;

	@BeforeClass
	public static void startApp() throws Exception {
		// Set before start so the application can read it while it starts.
		System.setProperty("TNSMOCK", "true");
		start();
		cache = bean("tnsNamesCacheService");
		tns = bean("tnsNamesService");
		tools = bean("tnsToolsService");
		auth = bean("authService");
	}

	@After
	public void logout() {
		auth.logout();
	}

	@Test
	public void startsWithProfilesProviderAndLogFile() {
		assertEquals("AuthLocal_File,Tns_Mock", System.getProperty("spring.profiles.active"));
		assertNotNull(Security.getProvider("BC"));
		assertTrue(new File("target/tnsadmin-web.log").exists());
	}

	@Test
	public void servesTnsnamesOraWithLineEndsByAgentOrParameter() throws Exception {
		// curl gets CRLF line ends by default, eol=unix gives LF, a Linux browser agent gives LF,
		// and eol=windows gives CRLF even for a Linux agent.
		String crlf = get("/tnsnames.ora", "curl");
		assertTrue(crlf, crlf.startsWith("#\r\nDB1.EXAMPLE.COM=\r\nDB1_VAL\r\n"));
		assertTrue(get("/tnsnames.ora?eol=unix", "curl").startsWith("#\nDB1.EXAMPLE.COM=\nDB1_VAL\n"));
		assertTrue(get("/tnsnames.ora", "Mozilla/5.0 (X11; Linux x86_64)").startsWith("#\nDB1."));
		assertTrue(get("/tnsnames.ora?eol=windows", "Linux").startsWith("#\r\n"));
	}

	@Test
	public void servesOneConnectStringByCodeOrId() throws Exception {
		assertEquals("DB2_VAL", get("/tnsnames.ora?code=db2", "curl"));
		assertEquals("jdbc:oracle:thin:@DB2_VAL", get("/tnsnames.ora?id=db2.example.com&type=jdbc", "curl"));
		// type is matched without regard to case, but an unknown one such as odbc is answered with
		// HTTP 400.
		assertEquals("jdbc:oracle:thin:@DB2_VAL", get("/tnsnames.ora?code=db2&type=JDBC", "curl"));
		assertEquals(400, open("/tnsnames.ora?code=db2&type=odbc", "curl").getResponseCode());
		// The code in the URL comes from the stored entry and not from the query, since DB2 gives
		// db2 while mydb gives MYDB. The domain keeps its case as dc=EXAMPLE,dc=COM, and mydb has
		// its own LDAP address.
		assertEquals("jdbc:oracle:thin:@ldap://127.0.0.1:10389/db2,cn=OracleContext,dc=EXAMPLE,dc=COM",
				get("/tnsnames.ora?code=DB2&type=ldap", "curl"));
		assertEquals("NOT_FOUND", get("/tnsnames.ora?code=nothere", "curl"));
		assertEquals("jdbc:oracle:thin:@ldap://myldap.example.com:389/MYDB,cn=OracleContext,dc=example,dc=com",
				get("/tnsnames.ora?code=mydb&type=ldap", "curl"));
	}

	@Test
	public void servesLdapOraOrSaysWhyNot() throws Exception {
		// confDir is a copy of conf/, so the sample file is the expected text, served with CRLF to
		// curl. The file is read per request, so blank content then gives LDAP_ORA__IS_EMPTY and a
		// missing file gives LDAP_ORA_NOT_CONFIGURED.
		String ldapOra = FileUtils.readFileToString(new File("conf/ldap.ora"), "UTF-8");
		assertEquals(ldapOra.replace("\n", "\r\n"), get("/ldap.ora", "curl"));
		FileUtils.write(new File(confDir, "ldap.ora"), " \n", "UTF-8");
		assertEquals("LDAP_ORA__IS_EMPTY", get("/ldap.ora", "curl"));
		new File(confDir, "ldap.ora").delete();
		assertEquals("LDAP_ORA_NOT_CONFIGURED", get("/ldap.ora", "curl"));
	}

	@Test
	public void logsInFromTheUsersFile() {
		User admin = auth.authenticate("admin", "admin");
		assertTrue(admin.isAuthenticated() && admin.isAdmin());
		assertEquals("admin", auth.getUser().getLogin());
		auth.logout();
		assertFalse(auth.getUser().isAuthenticated());

		User user = auth.authenticate("user", "user");
		assertTrue(user.isAuthenticated());
		assertFalse(user.isAdmin());
		// A wrong password returns a user that is not authenticated, while a blank login throws
		// IllegalArgumentException.
		assertFalse(auth.authenticate("admin", "wrong").isAuthenticated());
		try {
			auth.authenticate(" ", "admin");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("INVALID_LOGIN_ARGUMENTS", e.getMessage());
		}
	}

	@Test
	public void searchesAndReadsEntries() throws Exception {
		TnsFilter filter = new TnsFilter();
		// Codes match without regard to case, so DB3 finds one entry.
		filter.setCode("DB3");
		filter.setRequestUserMessage(true);
		// The message file is read and trimmed: " Maintenance tonight \n" comes back as
		// "Maintenance tonight".
		FileUtils.write(new File(confDir, "tnsadmin.msg"), " Maintenance tonight \n", "UTF-8");
		assertEquals(1, cache.getTnsItemList(filter, true).getList().size());
		assertEquals("Maintenance tonight", cache.getTnsItemList(filter, false).getUserMessage());
		// ? matches one character, so db?.example.net finds four entries; *_VAL must then find as
		// many entries as no filter at all, and the values seen here, such as DB2_VAL, end in
		// _VAL.
		filter.setCode("db?.example.net");
		assertEquals(4, cache.getTnsItemList(filter, false).getList().size());
		filter.setCode("*_VAL");
		assertEquals(cache.getTnsItemList(null, true).getList().size(),
				cache.getTnsItemList(filter, true).getList().size());

		// The id lookup ignores case, and the by-code lookup passes a null id.
		assertEquals("db6", cache.getTnsItem("DB6.example.NET", null, true).getCode());
		TnsItem byCode = cache.getTnsItem(null, "db6", false);
		assertEquals("jdbc:oracle:thin:@DB6_VAL", byCode.getJdbcValue());
		assertNull(cache.getTnsItem(null, "none", true));
	}

	@Test
	public void createsRenamesAndDeletesEntries() {
		auth.authenticate("admin", "admin");
		TnsItem item = new TnsItem();
		item.setCode("new1");
		item.setDomain(new TnsDomain("EXAMPLE.COM"));
		item.setValue("(DESCRIPTION=)");
		assertTrue(tns.updateTnsItem(item).getObject());
		// Saving a new item fills its id as code + "." + domain code, keeping the domain's case.
		assertEquals("new1.EXAMPLE.COM", item.getId());

		TnsItem copy = new TnsItem("new1", new TnsDomain("EXAMPLE.COM"), "x");
		// With its id cleared, the copy is a second new1 in EXAMPLE.COM, and that create is
		// refused.
		copy.setId(null);
		assertFalse(tns.updateTnsItem(copy).getObject());

		item.setCode("new2");
		item.setComment("renamed");
		// Saving the stored item under a new code renames it: new1 is gone and new2 holds the
		// comment.
		assertTrue(tns.updateTnsItem(item).getObject());
		assertNull(tns.findById("new1.EXAMPLE.COM"));
		TnsItem renamed = tns.findByCode("new2");
		assertEquals("renamed", renamed.getComment());

		tns.delete(renamed);
		assertNull(tns.findById("new2.EXAMPLE.COM"));
	}

	@Test
	public void listsDomainsBaseNamesAndTags() {
		assertEquals("EXAMPLE.NET", tns.getDomainList().get(1).getCode());
		assertEquals(Arrays.asList("dc=example,dc=com", "dc=example,dc=net"), tns.getBaseNamesList());
		int tags = tns.getTagList().size();
		// test_db leaves the count unchanged while DEV_DB adds one, so the first is already
		// present; DEV_DB stays for the rest of the class, which is why the counts are relative.
		tns.updateTnsTag(new TnsTag("test_db"));
		assertEquals(tags, tns.getTagList().size());
		tns.updateTnsTag(new TnsTag("DEV_DB"));
		assertEquals(tags + 1, tns.getTagList().size());
	}

	@Test
	public void buildsConnectStringsFromTemplates() {
		ConnectTemplInfo info = new ConnectTemplInfo();
		info.setConnectTemplType(ConnectTemplType.SERVICE_NAME);
		info.setHost("db.example.com");
		info.setPort("1521");
		info.setServiceName("ORCL");
		assertEquals("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db.example.com)(PORT=1521))"
				+ "(CONNECT_DATA=(SERVICE_NAME=ORCL)))", tools.getConnectTemplateString(info));
		info.setConnectTemplType(ConnectTemplType.SID);
		info.setSid("ORC1");
		assertEquals("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db.example.com)(PORT=1521))"
				+ "(CONNECT_DATA=(SID=ORC1)))", tools.getConnectTemplateString(info));
		// ADDRESS_LIST gives one ADDRESS per host, each with the shared port 1521, and uses
		// SERVICE_NAME ORCL even though a SID is set.
		info.setConnectTemplType(ConnectTemplType.ADDRESS_LIST);
		info.setHosts(Arrays.asList("h1", "h2"));
		assertEquals("(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=h1)(PORT=1521))"
				+ "(ADDRESS=(PROTOCOL=TCP)(HOST=h2)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=ORCL)))",
				tools.getConnectTemplateString(info));
	}

	@Test
	public void convertsValuesToJdbcStrings() {
		// White space and line ends are removed and the rest is upper-cased, so " (description
		// =\r\n (a = b))\n" becomes "(DESCRIPTION=(A=B))"; null gives "".
		assertEquals("(DESCRIPTION=(A=B))", tools.convertTnsValue(" (description =\r\n (a = b))\n"));
		assertEquals("", tools.convertTnsValue(null));
		TnsItem item = new TnsItem("db", new TnsDomain("example.com"), "(x = y)");
		assertEquals("jdbc:oracle:thin:@(X=Y)", tools.getJdbcConnectString(item));
		// The result has one ldap URL per server, joined by a space, each ending in
		// /db,cn=OracleContext and the domain's dc= parts.
		assertEquals("jdbc:oracle:thin:@ldap://a:389/db,cn=OracleContext,dc=example,dc=com ldap://b/db,"
				+ "cn=OracleContext,dc=example,dc=com",
				tools.getJdbcWithLdapConnectString(item, new String[]{"ldap://a:389", "ldap://b"}));
		item.setId("db");
		assertEquals("jdbc:oracle:thin:@ldap://a/?", tools.getJdbcWithLdapConnectString(item, new String[]{"ldap://a"}));
	}

	@Test
	public void runsTheUpdateScript() throws Exception {
		assertFalse(cache.updateRemoteTnsNamesFile());
		File script = new File(confDir, "update.sh");
		FileUtils.write(script, "#!/bin/sh\ntouch ran\n", "UTF-8");
		// The script must be executable; its relative "touch ran" lands in confDir, which the next
		// asserts check.
		script.setExecutable(true);
		cache.setUpdateScriptPath(script.getAbsolutePath());
		assertTrue(cache.updateRemoteTnsNamesFile());
		assertTrue(new File(confDir, "ran").exists());
		FileUtils.write(script, "#!/bin/sh\nexit 1\n", "UTF-8");
		// A non-zero exit code, here 1, makes the answer false, and the path is then reset to null
		// for the other tests.
		assertFalse(cache.updateRemoteTnsNamesFile());
		cache.setUpdateScriptPath(null);
	}

	@Test
	public void tellsVersionAndEvaluationLicence() throws Exception {
		ILicService lic = bean("licService");
		VerInfo ver = lic.getVerInfo();
		assertEquals("1.0.0", ver.getVersion());
		assertNotNull(ver.getBuildId());
		// The build date must lie within the last 24 * 3600 * 1000 = 86400000 ms.
		assertTrue(System.currentTimeMillis() - ver.getDate().getTime() < 24 * 3600 * 1000L);
		assertEquals(LicInfo.LicType.EVALUATION, lic.getLicInfo().getLicType());

		File bad = new File(confDir, "tnsadmin.licence");
		FileUtils.write(bad, "TUlJQmFk\n", "UTF-8");
		// An unverifiable licence file gives an unverified EVALUATION licence rather than an
		// exception.
		LicInfo badLic = lic.getLicInfo(bad, null, BigInteger.TEN);
		assertFalse(badLic.isVerified());
		assertEquals(LicInfo.LicType.EVALUATION, badLic.getLicType());
	}

	@Test
	public void testsAConnectionForAdminsOnly() throws Exception {
		AtomicInteger attempts = new AtomicInteger();
		// Port 0 picks a free loopback port with a backlog of 5. The thread accepts, closes and
		// counts each connection, and it ends when try-with-resources closes the socket and accept
		// throws.
		try (ServerSocket db = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread listener = new Thread(() -> {
				try {
					while (true) {
						db.accept().close();
						attempts.incrementAndGet();
					}
				} catch (Exception closed) {
					// test done
				}
			});
			listener.start();
			String connect = "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=127.0.0.1)(PORT=" + db.getLocalPort()
					+ "))(CONNECT_DATA=(SERVICE_NAME=ORCL)))";
			// A plain user's test makes no connection at all, while an admin's makes exactly one
			// and still answers false as the socket closes at once.
			auth.authenticate("user", "user");
			assertFalse(tools.connectToOracle(connect));
			assertEquals(0, attempts.get());
			auth.authenticate("admin", "admin");
			assertFalse(tools.connectToOracle(connect));
			assertEquals(1, attempts.get());
		}
	}
}
