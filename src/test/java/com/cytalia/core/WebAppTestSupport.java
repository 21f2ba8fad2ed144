package com.cytalia.core;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import ldapstub.LdapDirectoryStub;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Starts the web application (web.xml and Spring context of src/main/webapp) in Jetty, with a copy of the sample
 * conf/ folder as config folder. Surefire forks a JVM for each test class, so each class has its own settings.
 */
public abstract class WebAppTestSupport {
	protected static File confDir;
	protected static Server server;
	protected static InMemoryDirectoryServer directory;

	/**
	 * Starts the directory stand-in of stubs/ on a free loopback port.
	 *
	 * @return its URL
	 */
	protected static String startDirectory() throws Exception {
		directory = LdapDirectoryStub.start(0);
		return "ldap://127.0.0.1:" + directory.getListenPort();
	}

	/**
	 * Copies conf/ with the given tnsadmin.conf lines added (later lines win) and starts the application.
	 */
	protected static void start(String... confLines) throws Exception {
		confDir = Files.createTempDirectory("tnsadmin-conf").toFile();
		FileUtils.copyDirectory(new File("conf"), confDir);
		FileUtils.writeLines(new File(confDir, "tnsadmin.conf"), Arrays.asList(confLines), true);
		System.setProperty(Env.TNSADMIN_CONF_PATH, confDir.getAbsolutePath());
		startServer();
	}

	protected static void startServer() throws Exception {
		server = new Server(0);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		webApp.setParentLoaderPriority(true);
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
	}

	protected static HttpURLConnection open(String path, String userAgent) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestProperty("User-Agent", userAgent);
		return c;
	}

	protected static String get(String path, String userAgent) throws Exception {
		try (InputStream in = open(path, userAgent).getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T bean(String name) {
		return (T) AppContext.getBean(name);
	}

	@org.junit.AfterClass
	public static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
		if (directory != null) {
			directory.shutDown(true);
		}
		FileUtils.deleteQuietly(confDir);
	}
}
