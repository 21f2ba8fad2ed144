/*
 * Resolves the configuration directory once, when the class loads. It tries the TNSADMIN_CONF_PATH
 * environment variable, then the system property of that name, then /etc/tnsadmin-web. If the
 * chosen path is not a directory, it falls back to catalina.base/conf or the user home.
 */
package com.cytalia.core;

import java.io.File;

public class Env {
	public static final String TNSADMIN_CONF_PATH = "TNSADMIN_CONF_PATH";
	static String configPath = null;

	static {
		String path = System.getenv(TNSADMIN_CONF_PATH);
		if (path != null && path.trim().length() > 0) {
			configPath = path;
		}

		if (configPath == null) {
			path = System.getProperty(TNSADMIN_CONF_PATH);
			if (path != null && path.trim().length() > 0) {
				configPath = path;
			}
		}

		if (configPath == null) {
			configPath = "/etc/tnsadmin-web";
		}

		if (!dirExists(configPath)) {
			// The fallback is only checked for readability; an unreadable result fails class
			// initialization, so every later use of Env errors.
			configPath = getDefaultPath("conf");
			if (!new File(configPath).canRead()) {
				throw new RuntimeException("Configuration path is not readable: " + configPath);
			}
		}

		msg("Configuration path used: " + configPath);

	}

	private Env() {
	}

	public static String getConfigPath() {
		return configPath;
	}


	public static String getLoggingPath() {
		String path = null;
		TnsProperties p = new TnsProperties();
		if (p.exists()) {
			path = p.getProperty("logging.path", "/var/log/tnsadmin-web");
		}

		// With no config file or a missing directory, logs go to catalina.base/logs, or to the
		// user home when that is not writable.
		if (path == null || !dirExists(path)) {
			path = getDefaultPath("logs");
			if (!new File(path).canWrite()) {
				path = System.getProperty("user.home");
			}
		}

		return path;
	}


	private static String getDefaultPath(String add) {
		String baseInTomcat = System.getProperty("catalina.base");
		if (baseInTomcat != null && dirExists(baseInTomcat)) {
			return new File(baseInTomcat, add).getAbsolutePath();
		}
		return System.getProperty("user.home");
	}

	private static boolean dirExists(String path) {
		if (path == null) {
			return false;
		}

		File p = new File(path);

		return p.exists() && p.isDirectory();
	}


	private static void msg(String v) {
		System.out.println(v);
	}
}
