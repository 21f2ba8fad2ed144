package ldapstub;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * STAND-IN, not the real directory: an Oracle Internet Directory (or another LDAP server holding the Oracle Net
 * entries) can't be had here. This is UnboundID's in-memory LDAP server, schema checking off, loaded from
 * stubs/directory.ldif and listening on 127.0.0.1 at the port of the system property ldap.port (default 10389).
 * It accepts the bind user cn=Directory Manager with the password secret. Where a client binds with user@domain,
 * as with Active Directory, the name is mapped to the entry with that userPrincipalName, and no more than that.
 * Start: mvn test-compile exec:java
 */
public class LdapDirectoryStub {
	public static final String LDIF = "stubs/directory.ldif";

	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com",
				"dc=example,dc=net");
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getByName("127.0.0.1"), port, null));
		UserPrincipalNameBind upnBind = new UserPrincipalNameBind();
		config.addInMemoryOperationInterceptor(upnBind);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		upnBind.server = server;
		server.importFromLDIF(true, LDIF);
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(Integer.parseInt(System.getProperty("ldap.port", "10389")));
		System.out.println("Directory stand-in listening on ldap://127.0.0.1:" + server.getListenPort());
		Thread.currentThread().join();
	}

	/**
	 * Binds a user@domain name as the entry with that userPrincipalName.
	 */
	static class UserPrincipalNameBind extends InMemoryOperationInterceptor {
		InMemoryDirectoryServer server;

		@Override
		public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
			String name = request.getRequest().getBindDN();
			if (!name.contains("@")) {
				return;
			}
			for (DN base : server.getBaseDNs()) {
				SearchResultEntry entry = server.searchForEntry(base.toString(), SearchScope.SUB,
						Filter.createEqualityFilter("userPrincipalName", name));
				if (entry != null) {
					request.setRequest(new SimpleBindRequest(entry.getDN(), request.getRequest().getPassword().getValue()));
					return;
				}
			}
			throw new LDAPException(ResultCode.INVALID_CREDENTIALS);
		}
	}
}
