/*
 * Checks that the application refuses to start when the config path points to an empty folder with
 * no tnsadmin.conf.
 */
package com.cytalia.core;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class StartWithoutConfTest extends WebAppTestSupport {

	@Test
	public void refusesToStartWithoutTnsadminConf() throws Exception {
		System.setProperty(Env.TNSADMIN_CONF_PATH, Files.createTempDirectory("empty-conf").toString());
		try {
			// startServer is called directly, so no copy of conf/ is made.
			startServer();
			fail();
		} catch (RuntimeException e) {
			assertEquals("tnsadmin.conf path cannot be detected.", e.getMessage());
		}
	}
}
